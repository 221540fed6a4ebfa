/*
 * Local binder that hands bound clients the CacheAndUpload service instance it wraps.
 */
package com.norvenia.photolab.services;

import android.os.Binder;

public class UploadBinder extends Binder {
    final CacheAndUpload service;

    public UploadBinder(CacheAndUpload service) {
        this.service = service;
    }

    CacheAndUpload getService() {
        return service;
    }
}
