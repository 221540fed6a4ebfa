/*
 * Event recording the Uri and error of a failed upload; creating one also logs the error at error
 * level.
 */
package com.norvenia.photolab.events;

import android.net.Uri;
import android.util.Log;

public class UploadFailedEvent extends Event {
    public final Uri uri;
    public final Throwable error;

    public UploadFailedEvent(double sessionId, Uri uri, Throwable error) {
        super(sessionId);
        this.uri = uri;
        this.error = error;
        // error must be non-null, since toString is called on it here.
        Log.e("UploaderEvent", error.toString(), error);
    }
}
