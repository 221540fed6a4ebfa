package com.norvenia.photolab.events;

import android.net.Uri;

public class ImageUriEvent extends Event {
    private final Uri uri;

    public ImageUriEvent(double timestamp, Uri uri) {
        super(timestamp);
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
