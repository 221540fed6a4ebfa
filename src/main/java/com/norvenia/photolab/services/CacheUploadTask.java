/*
 * Runnable that makes one cache-and-upload call for a uri and, if anything is thrown, hands it to
 * postError with the session id instead of letting it escape the thread.
 */
package com.norvenia.photolab.services;

import android.net.Uri;

class CacheUploadTask implements Runnable {
    final CacheAndUpload upload;
    final Uri uri;
    final double sessionId;

    CacheUploadTask(CacheAndUpload upload, Uri uri, double sessionId) {
        this.upload = upload;
        this.uri = uri;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        try {
            upload.cacheAndUpload(uri);
        } catch (Throwable throwable) {
            upload.postError(sessionId, uri, throwable);
        }
    }
}
