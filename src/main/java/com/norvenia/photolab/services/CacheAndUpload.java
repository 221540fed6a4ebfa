/*
 * Caches images on disk and uploads them to the server one at a time, recording for each local URI
 * the remote URI it got. Start intents and pushTask queue a CacheUploadTask per URI on a
 * single-thread executor. cacheAndUpload does the per-image work: it reuses a remote URI already
 * in RecentCache, or else uploads from the disk cache. Failures are posted as sticky
 * UploadFailedEvent. A bound client calls stopAndAwait to let queued work finish and read the
 * uploaded map; executorLock and scannerLock guard the two fields that are replaced at run time.
 */
package com.norvenia.photolab.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.norvenia.photolab.database.RecentCache;
import com.norvenia.photolab.events.UploadFailedEvent;
import com.norvenia.photolab.providers.ImageStreamSource;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapDiskCache;
import com.norvenia.photolab.utils.HttpConnections;
import com.norvenia.photolab.utils.MediaScanner;
import com.norvenia.photolab.utils.MultipartRequest;
import com.norvenia.photolab.utils.ServerSettings;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CacheAndUpload extends Service {

    private static final String TAG = AppUtils.getTag(CacheAndUpload.class);

    private final UploadBinder binder = new UploadBinder(this);
    private final Object executorLock = new Object();
    /**
     * stopAndAwait replaces this executor, so every read or swap of the field happens under
     * executorLock.
     */
    private ThreadPoolExecutor executor;
    /**
     * Maps local URI to remote URI. cacheAndUpload writes it and stopAndAwait returns a read-only
     * view of it, so it is a concurrent map.
     */
    private final ConcurrentMap<Uri, Uri> uploadedUris = new ConcurrentHashMap<Uri, Uri>();
    private final Object scannerLock = new Object();
    /**
     * At most one scanner is held; cacheAndUpload releases the previous one before creating a new
     * one.
     */
    private MediaScanner scanner;

    /**
     * One core thread, one maximum thread and an unbounded queue, so tasks run one after another
     * in submission order and are rejected only after shutdown, never for capacity.
     */
    private static ThreadPoolExecutor createExecutor() {
        return new ThreadPoolExecutor(1, 1,
                0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue());
    }

    public CacheAndUpload() {
        executor = createExecutor();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // With START_STICKY the system may restart the service with a null intent, which queues
        // nothing.
        if (intent != null) {
            // Without a "session_id" extra the id is -1.
            final double sessionId = intent.getDoubleExtra("session_id", -1);
            final Uri localUri = intent.getData();
            // A single data URI takes precedence; ClipData is read only when there is none, and
            // only on Jelly Bean or later, where getClipData exists.
            if (localUri != null) {
                pushTask(sessionId, localUri);
            } else if (AppUtils.isJellyBeanOrLater()) {
                final ClipData clip = intent.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        pushTask(sessionId, clip.getItemAt(i).getUri());
                    }
                }
            }
        }

        return START_STICKY;
    }

    public void pushTask(double sessionId, Uri uri) {
        Log.i(TAG, "cache&upload task pushed " + uri.toString());
        try {
            // Submitting under the lock keeps this from racing with stopAndAwait while it swaps
            // the executor.
            synchronized (executorLock) {
                executor.execute(new CacheUploadTask(this, uri, sessionId));
            }
        } catch (Throwable ex) {
            postError(sessionId, uri, ex);
        }
    }

    protected void cacheAndUpload(Uri uri) throws IOException {
        // The load runs only when the URI is not cached yet, and the decoded bitmap is recycled at
        // once without being used here. The last argument is 2 on low-end devices and 1 otherwise.
        if (!BitmapDiskCache.isCached(this, uri)) {
            BitmapDiskCache
                    .loadBitmap(getApplicationContext(), uri, AppUtils.getMaxImageSize(this),
                            AppUtils.isLowEndDevice() ? 2 : 1)
                    .getBitmap().recycle();
        }

        RecentCache cache = new RecentCache(this);
        // A URI already known to RecentCache is not uploaded again: it is unhidden and its stored
        // remote URI is recorded.
        Uri remoteUri = cache.findUri(uri);
        if (remoteUri != null) {
            cache.unhide(uri);
            uploadedUris.put(uri, remoteUri);
        } else {
            ImageStreamSource src = null;
            try {
                // The upload reads from the disk-cache data source, not from the original URI, and
                // the source is closed even when the upload throws.
                src = BitmapDiskCache.createDataSource(this, uri);
                remoteUri = uploadStream(src.openStream());
            } finally {
                AppUtils.closeQuietly(src);
            }
            // A response that parses to no URI counts as a failed upload and becomes an exception.
            if (remoteUri == null) {
                throw new IllegalStateException("Invalid image remote URI");
            }
            uploadedUris.put(uri, remoteUri);
            // For file URIs the entry is stored hidden and the cache stays open, passed with both
            // URIs to the scanner callback. Any earlier scanner is released first.
            if ("file".equals(uri.getScheme())) {
                cache.putHidden(uri, remoteUri);
                releaseScanner();
                synchronized (scannerLock) {
                    scanner = new MediaScanner(this, uri.getPath(), new CacheUploadCallback(this, cache, remoteUri, uri));
                }
            } else {
                // Other schemes are stored with putWithFile, and the cache is closed here.
                cache.putWithFile(uri, remoteUri);
                cache.close();
            }
        }
    }

    private static Uri uploadStream(InputStream in) throws IOException {
        // Sends the stream as one multipart file part named "image" with filename "file.jpeg" to
        // the upload endpoint, then parses the response body as the remote URI. The request is
        // closed even if sending or reading fails.
        MultipartRequest req = HttpConnections.openMultipart(ServerSettings.getBase() + "/upload.php?o_resize=1");
        String resp;
        try {
            req.addFilePart("image", "file.jpeg", "image/*", in);
            resp = req.finish().readResponse();
        } finally {
            req.close();
        }
        return AppUtils.parseUri(resp);
    }

    final void postError(double sessionId, Uri localUri, Throwable error) {
        // The event is posted sticky, so a subscriber that registers later still receives the last
        // failure.
        EventBus.getDefault().postSticky(new UploadFailedEvent(sessionId, localUri, error));
    }

    @Override
    public void onDestroy() {
        releaseScanner();
        synchronized (executorLock) {
            // shutdown lets tasks already queued finish, but later pushTask calls fail into
            // postError.
            executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Map<Uri, Uri> stopAndAwait(long timeout) throws InterruptedException {
        ThreadPoolExecutor oldExecutor = null;
        synchronized (executorLock) {
            // getPoolSize is 0 until the first task starts a worker, and with no worker there is
            // nothing to wait for. Once started, the worker stays, because core threads don't time
            // out by default. In that case a fresh executor takes over under the lock, so new
            // tasks keep flowing while the old one drains.
            if (executor.getPoolSize() > 0) {
                oldExecutor = executor;
                executor = createExecutor();
            }
        }

        if (oldExecutor != null) {
            oldExecutor.shutdown();
            // The timeout is in nanoseconds. If the old queue doesn't drain in time, its running
            // task is interrupted and null is returned to signal the timeout.
            if (!oldExecutor.awaitTermination(timeout, TimeUnit.NANOSECONDS)) {
                oldExecutor.shutdownNow();
                stopSelf();
                return null;
            }
        }
        stopSelf();
        // The result is a live read-only view, so it keeps reflecting uploads that finish after
        // this call.
        return Collections.unmodifiableMap(uploadedUris);
    }

    public void releaseScanner() {
        // All errors from release are swallowed, so this method never throws on teardown paths.
        try {
            synchronized (scannerLock) {
                if (scanner != null) {
                    scanner.release();
                    scanner = null;
                }
            }
        } catch (Throwable throwable) {/*ignore*/}
    }
}
