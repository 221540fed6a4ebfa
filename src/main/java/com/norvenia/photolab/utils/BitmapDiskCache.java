/*
 * Keeps images in an on-disk cache keyed by the URI string, so repeat loads decode from disk
 * instead of fetching or decoding the source again. Each entry has two streams: index 0 holds the
 * image bytes and index 1 holds one int rotation. getCache lazily opens one cache shared by the
 * whole process. loadBitmap sends http and https URIs to downloadBitmap and stores anything else
 * as JPEG. Writes and cache reads in both methods run under lock, and loadingUrl marks the key
 * being written so isCached reports it as present during the write.
 */
package com.norvenia.photolab.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jakewharton.disklrucache.DiskLruCache;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.providers.RotatedImageStreamSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ConcurrentModificationException;

public class BitmapDiskCache {

    private static final String TAG = AppUtils.getTag(BitmapDiskCache.class);
    /**
     * Format used when loadBitmap re-encodes a decoded source bitmap before storing it at index 0.
     */
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Both fields are volatile so the unsynchronized fast path in getCache sees values published
     * inside its synchronized block.
     */
    private static volatile DiskCache diskCache;
    private static volatile File cacheDirectory;
    /**
     * Serializes loadBitmap and downloadBitmap, so only one entry is decoded, downloaded or
     * written at a time. getCache uses the class monitor instead, so holding this lock does not
     * block it.
     */
    static final Object lock = new Object();

    /**
     * Prefers the external cache directory when external storage is available, and falls back to
     * the internal one when getExternalCacheDir returns null.
     */
    private static File resolveCacheDirectory(Context context) {
        File directory;
        if (AppUtils.isExternalStorageAvailable()) {
            directory = context.getExternalCacheDir();//May be null
            if (directory != null)
                return directory;
        }
        return context.getCacheDir();
    }

    public static DiskCache getCache(Context context) throws IOException {
        DiskCache cache = diskCache;
        File directory = cacheDirectory;
        // Fast path: the existing cache is reused only while its directory still exists, so a
        // directory deleted from outside forces the block below to recreate it.
        if (cache == null || directory == null || !directory.isDirectory()) {
            synchronized (BitmapDiskCache.class) {
                // The directory is resolved only once. Later passes keep the open cache unless the
                // code below has to move to another directory.
                if (cacheDirectory == null) {
                    cacheDirectory = resolveCacheDirectory(context);
                    cache = null;
                } else {
                    cache = diskCache;
                }

                // If the directory cannot be created, for example on unmounted external storage,
                // it switches to the internal cache directory and drops the old cache so it is
                // reopened there.
                if (!cacheDirectory.isDirectory()) {
                    cacheDirectory.mkdirs();
                    if (!cacheDirectory.isDirectory()) {
                        File alternative = context.getCacheDir();
                        if (alternative != null && !cacheDirectory.equals(alternative)) {
                            cache = null;
                            cacheDirectory = alternative;
                            if (!cacheDirectory.isDirectory()) {
                                cacheDirectory.mkdirs();
                            }
                        }
                    }
                }

                if (cache == null) {
                    // The cache is opened with 1 as the first number and 10000000 as the limit
                    // passed to DiskCache.open.
                    cache = DiskCache.open(cacheDirectory, 1, 10000000);
                    diskCache = cache;
                }
            }
        }
        return cache;
    }

    public static boolean isCached(Context context, Uri uri) {
        boolean isCached = false;
        try {
            DiskCache cache = getCache(context);
            String url = uri.toString();
            // A key that is being written right now counts as cached even though its entry is not
            // yet committed. Any failure, including a failure to open the cache, yields false.
            isCached = cache.contains(url) || url.equals(loadingUrl);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return isCached;
    }

    /**
     * Key of the entry being written by loadBitmap or downloadBitmap, or null when none is. Each
     * setter clears it in a finally block.
     */
    private static volatile String loadingUrl;

    /**
     * Only the exact schemes "http" and "https" are downloaded. Every other URI is decoded from
     * its source on a miss, or from the cached copy on a hit.
     */
    public static RotateBitmap loadBitmap(Context context, Uri uri, int size, int flags) throws IOException {
        String url = uri.toString();
        String scheme = uri.getScheme();
        if ("https".equals(scheme) || "http".equals(scheme)) {
            return downloadBitmap(context, new URL(url), size, flags);
        } else {
            synchronized (lock) {
                DiskCache cache = getCache(context);
                // On a miss the bitmap returned to the caller is the freshly decoded one, not a
                // copy read back from the cache.
                if (!cache.contains(url)) {
                    RotateBitmap bitmap = BitmapLoader.loadUri(context, uri, size, flags);
                    try {
                        loadingUrl = url;
                        DiskLruCache.Editor editor = cache.openEditor(url);
                        // A null editor is turned into an exception, so nothing is written and the
                        // entry stays absent.
                        if (editor == null) throw new ConcurrentModificationException();
                        OutputStream bufferedOut = null;
                        OutputStream out = null;
                        OutputStream outInfo = null;
                        DataOutputStream outDataInfo = null;

                        try {
                            out = editor.newOutputStream(0);
                            bufferedOut = new BufferedOutputStream(out);
                            // Quality 90 JPEG. The rotation is kept separately at index 1 because
                            // the re-encoded bytes are not read for orientation here.
                            bitmap.getBitmap().compress(compressFormat, 90, out);
                            bufferedOut.flush();

                            // Stores 0 for an unrotated bitmap, so readers always find an int at
                            // index 1.
                            int rotation = 0;
                            if(bitmap.isRotated()) {
                                rotation = bitmap.getRotation();
                            }
                            outInfo = editor.newOutputStream(1);
                            outDataInfo = new DataOutputStream(outInfo);
                            outDataInfo.writeInt(rotation);
                            outDataInfo.flush();
                        } catch (Throwable ex) {
                            try { editor.abort(); } catch (Throwable ignore) {}
                            throw ex;
                        } finally {
                            AppUtils.closeQuietly(bufferedOut);
                            AppUtils.closeQuietly(out);
                            AppUtils.closeQuietly(outDataInfo);
                            AppUtils.closeQuietly(outInfo);
                        }
                        editor.commit();

                    } finally {
                        loadingUrl = null;
                    }
                    return bitmap;
                }

                // Cache hit: the source reads the stored entry, and it is closed here once
                // decoding ends.
                RotatedImageStreamSource source = new CachedDataSource(cache, Uri.parse(url));
                try {
                    return BitmapLoader.loadSource(context, source, size, flags);
                } finally {
                    AppUtils.closeQuietly(source);
                }
            }
        }
    }

    /**
     * Shares the cache with loadBitmap and can be called directly with any URL. The URL string is
     * the key.
     */
    public static RotateBitmap downloadBitmap(Context context, URL url, int size, int flags) throws IOException {
        String urlString = url.toString();
        DiskCache cache = getCache(context);
        synchronized (lock) {
            // A hit is decoded straight from the cache without touching the network.
            if (cache.contains(urlString)) {
                RotatedImageStreamSource source = new CachedDataSource(cache, Uri.parse(urlString));
                try {
                    return BitmapLoader.loadSource(context, source, size, flags);
                } finally {
                    AppUtils.closeQuietly(source);
                }
            }

            try {
                loadingUrl = urlString;
                // checked again: the entry may have been stored in the meantime
                if (!cache.contains(urlString)) {
                    // The download runs while holding lock, so every other load waits until it
                    // finishes.
                    HttpURLConnection connection = HttpConnections.openGetConnection(urlString);
                    DiskLruCache.Editor editor = null;
                    try {
                        InputStream rawIn = null;
                        InputStream in = null;
                        OutputStream rawOut = null;
                        OutputStream out = null;
                        try {
                            // Any status other than 200, including redirects and 304, fails with
                            // the server's message and aborts the editor in the catch below.
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                throw new IOException(connection.getResponseMessage());
                            }

                            rawIn = connection.getInputStream();
                            in = new BufferedInputStream(rawIn);
                            editor = cache.openEditor(urlString);
                            if (editor == null) {
                                //that means the entry is being edited elsewhere
                                throw new ConcurrentModificationException();
                            }

                            rawOut = editor.newOutputStream(0);
                            out = new BufferedOutputStream(rawOut);
                            // copyStream rejects an empty body, so a zero-byte entry is never
                            // committed.
                            copyStream(in, out);
                        } finally {
                            AppUtils.closeQuietly(in);
                            AppUtils.closeQuietly(rawIn);
                            connection.disconnect();
                            AppUtils.closeQuietly(out);
                            AppUtils.closeQuietly(rawOut);
                        }

                        // placeholder info, rewritten below with the real orientation
                        OutputStream outInfo = null;
                        // Index 0 must be committed with some value at index 1 before the
                        // orientation can be read back from the stored bytes, so 0 is written for
                        // now.
                        DataOutputStream outDataInfo = null;
                        try {
                            outInfo = editor.newOutputStream(1);
                            outDataInfo = new DataOutputStream(outInfo);
                            outDataInfo.writeInt(0);
                            outDataInfo.flush();
                        } finally {
                            AppUtils.closeQuietly(outDataInfo);
                            AppUtils.closeQuietly(outInfo);
                        }
                    } catch (Throwable ex) {
                        if (editor != null) {
                            try { editor.abort(); } catch (Throwable ignore) {}
                        }
                        throw ex;
                    }
                    // From here the entry exists. Failures in the rewrite below are only printed,
                    // which leaves the placeholder rotation of 0.
                    editor.commit();

                    {
                        //Rewrite Info File with the orientation of the stored image
                        int rotation = 0;
                        // A second edit of the committed entry reads index 0 and replaces only
                        // index 1.
                        DiskLruCache.Editor infoEditor = cache.openEditor(urlString);
                        InputStream imageIn = infoEditor.newInputStream(0);
                        InputStream infoIn = null;
                        try {
                            infoIn = new BufferedInputStream(imageIn);
                            // The orientation is read from the downloaded bytes. When
                            // readOrientation returns null, the rotation stays 0.
                            Integer orientation = BitmapLoader.readOrientation(infoIn);
                            if (orientation != null) {
                                rotation = orientation;
                            }

                            OutputStream outInfo = null;
                            DataOutputStream outDataInfo = null;
                            try {
                                outInfo = infoEditor.newOutputStream(1);
                                outDataInfo = new DataOutputStream(outInfo);
                                outDataInfo.writeInt(rotation);
                                outDataInfo.flush();
                            } finally {
                                AppUtils.closeQuietly(outDataInfo);
                                AppUtils.closeQuietly(outInfo);
                            }
                            infoEditor.commit();
                        } catch (Throwable ex) {
                            // Swallowed: the image is still usable, and the abort keeps the
                            // committed placeholder values.
                            ex.printStackTrace();
                            try { infoEditor.abort(); } catch (Throwable ignore) {}
                        } finally {
                            AppUtils.closeQuietly(infoIn);
                            AppUtils.closeQuietly(imageIn);
                        }
                    }
                }
            } finally {
                loadingUrl = null;
            }

            // The result is always decoded back from the cache, whether the entry was just written
            // or was already present.
            RotatedImageStreamSource source = new CachedDataSource(cache, Uri.parse(urlString));
            try {
                return BitmapLoader.loadSource(context, source, size, flags);
            } finally {
                AppUtils.closeQuietly(source);
            }
        }
    }

    /**
     * Wraps the shared cache for one URI without checking that an entry exists. The returned
     * source is not closed here.
     */
    public static RotatedImageStreamSource createDataSource(Context context, Uri uri)
            throws IOException {
        DiskCache cache = getCache(context);
        return new CachedDataSource(cache, uri);
    }

    /**
     * Returns the cache's own result for the key, or false when the cache cannot be opened or
     * removal throws.
     */
    public static boolean evict(Context context, Uri uri) {
        try {
            DiskCache cache = getCache(context);
            return cache.removeEntry(uri.toString());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Treats both an empty stream and one over Integer.MAX_VALUE bytes as failure, because
     * copyStreamAsInt reports those as 0 and -1.
     */
    private static void copyStream(InputStream from, OutputStream to) throws IOException
    {
        if (copyStreamAsInt(from, to) <= 0) {
            throw new IOException();
        }
    }

    /**
     * Bytes are counted as a long, so overflow shows up as -1 instead of a wrapped negative int.
     * For example, 3,000,000,000 bytes yields -1.
     */
    private static int copyStreamAsInt( final InputStream from, final OutputStream to ) throws IOException
    {
        long numBytesCopied = copyStreamBytes( from, to );
        if ( numBytesCopied > Integer.MAX_VALUE )
        {
            return -1;
        }

        return (int) numBytesCopied;
    }

    /**
     * Copies in chunks of up to 8192 bytes until read returns -1. A 20000-byte stream read in full
     * buffers takes 8192, 8192 and 3616, for a total of 20000. Neither stream is closed here.
     */
    private static long copyStreamBytes( final InputStream from, final OutputStream to ) throws IOException
    {
        final byte[] buffer = new byte[8192];
        int read;
        long numBytesCopied = 0;
        while ( -1 != ( read = from.read( buffer ) ) )
        {
            to.write( buffer, 0, read );
            numBytesCopied += read;
        }
        return numBytesCopied;
    }
}
