/*
 * Scan listener that writes the scanned uri together with the remote and file uris into a recent
 * cache and then closes that cache, so each instance serves one scan.
 */
package com.norvenia.photolab.services;

import android.net.Uri;

import com.norvenia.photolab.database.RecentCache;
import com.norvenia.photolab.utils.ScanListener;

class CacheUploadCallback implements ScanListener {
    final CacheAndUpload upload;
    final RecentCache cache;
    final Uri remoteUri;
    final Uri fileUri;

    CacheUploadCallback(CacheAndUpload upload, RecentCache cache, Uri remoteUri, Uri fileUri) {
        this.upload = upload;
        this.cache = cache;
        this.remoteUri = remoteUri;
        this.fileUri = fileUri;
    }

    @Override
    public void onScanned(String path, Uri uri) {
        cache.updateFile(uri, remoteUri, fileUri);
        cache.close();
    }
}
