/*
 * Event that pairs its session id with one Uri, set at construction and read through getUri.
 */
package com.norvenia.photolab.events;

import android.net.Uri;

public class ImageUriEvent extends Event {
    private final Uri uri;

    public ImageUriEvent(double sessionId, Uri uri) {
        super(sessionId);
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
