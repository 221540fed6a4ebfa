/*
 * Serves one cached image and its recorded rotation from a DiskCache entry keyed by a URI string.
 * Value 0 of the entry holds the image bytes and value 1 holds an int rotation read through
 * DataInputStream. openStream keeps its DiskLruCache snapshot open until close or the next
 * openStream, because the returned stream reads from that snapshot. getRotation opens and closes a
 * snapshot of its own.
 */
package com.norvenia.photolab.utils;

import android.net.Uri;

import com.jakewharton.disklrucache.DiskLruCache;
import com.norvenia.photolab.providers.RotatedImageStreamSource;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class CachedDataSource implements RotatedImageStreamSource {

    final DiskCache cache;
    final Uri uri;

    private DiskLruCache.Snapshot snapshot;

    CachedDataSource(DiskCache cache, Uri uri) {
        this.cache = cache;
        this.uri = uri;
    }

    @Override
    public InputStream openStream() throws IOException {
        // Releases any snapshot left from an earlier call first, so repeated opens never leave one
        // behind.
        close();
        snapshot = cache.getSnapshot(uri.toString());
        if (snapshot == null) {
            // isCached also answers true while the entry is being downloaded: wait for it
            synchronized (BitmapDiskCache.lock) {
                snapshot = cache.getSnapshot(uri.toString());
            }
        }
        if (snapshot == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return snapshot.getInputStream(0);
    }

    @Override
    public Integer getRotation() throws IOException {
        DiskLruCache.Snapshot info = cache.getSnapshot(uri.toString());
        if (info == null) {
            // A missing entry is reported as null rather than as an exception.
            return null;
        }
        DataInputStream in = new DataInputStream(info.getInputStream(1));
        try {
            return in.readInt();
        } finally {
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(info);
        }
    }

    @Override
    public void close() {
        AppUtils.closeQuietly(snapshot);
        snapshot = null;
    }
}
