package com.norvenia.photolab.services;

import android.net.Uri;

import com.norvenia.photolab.database.RecentCache;
import com.norvenia.photolab.utils.ScanListener;

class CacheUploadCallback implements ScanListener {
    final CacheAndUpload upload;
    final RecentCache cache;
    final Uri uri;
    final Uri resultUri;

    CacheUploadCallback(CacheAndUpload upload, RecentCache cache, Uri uri, Uri resultUri) {
        this.upload = upload;
        this.cache = cache;
        this.uri = uri;
        this.resultUri = resultUri;
    }

    @Override
    public void onScanned(String path, Uri uri) {
        cache.updateFile(uri, this.uri, resultUri);
        cache.close();
    }
}
