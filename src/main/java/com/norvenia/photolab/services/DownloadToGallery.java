/*
 * Downloads an image into the public Pictures/PhotoLab folder and reports progress and completion
 * through one notification per request. onHandleIntent reads the image from a local file or its
 * URL and may draw text stickers onto it and save a JPEG. It then starts a MediaScanner with this
 * service as listener and blocks on a condition for up to 30 seconds. onScanned, the listener
 * callback, replaces the progress notification with a completion one and signals the condition.
 * The notification manager and id are kept in fields so both methods address the same
 * notification; errors are handed to a main-thread handler.
 */
package com.norvenia.photolab.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.norvenia.photolab.exceptions.ExternalStorageAbsent;
import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ArrayUtils;
import com.norvenia.photolab.utils.BitmapLoader;
import com.norvenia.photolab.utils.MediaScanner;
import com.norvenia.photolab.utils.ScanListener;
import com.norvenia.qtphotolabpro.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadToGallery extends IntentService implements ScanListener {

    static final String TAG = AppUtils.getTag(DownloadToGallery.class);

    /**
     * Holds the URLs of plain downloads already handled by this service object; requests with
     * stickers skip it.
     */
    private final HashSet<String> pendingUris = new HashSet<String>();
    /**
     * Pairs the wait in onHandleIntent with the signal in onScanned.
     */
    final Lock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();

    private Handler handler;
    private NotificationManager nm;
    /**
     * A fresh random id is set for each request; onScanned reads it again to replace the progress
     * notification.
     */
    private int notificationId;

    public DownloadToGallery() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created in onCreate, which runs on the main thread, so error reports
        // posted to it run there rather than on the worker thread.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread one intent at a time, so the fields set
        // below belong to the current request.
        final String fullUrl = intent.getDataString();
        Parcelable[] stickers = intent.getParcelableArrayExtra(TextSticker.EXTRA);
        Uri localFile = intent.getParcelableExtra("file_path");
        // The && short-circuits, so only requests without stickers are added to the set. A repeat
        // of such a URL is dropped, while sticker requests always go ahead.
        if ((stickers == null || stickers.length <= 0) && !pendingUris.add(fullUrl)) {
            Log.w(TAG, "uri exists" + fullUrl);
            return;
        }
        MediaScanner scanner = null;
        try {
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationId = new Random().nextInt();
            // The progress bar is indeterminate, and the ongoing flag set below keeps the user
            // from swiping the notification away while the download runs.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.downloading_title))
                    .setContentText("")
                    .setTicker(getString(R.string.downloading_title))
                    .setProgress(100, 0, true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0))
                    .setSmallIcon(R.drawable.ic_notification_download)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            nm.notify(notificationId, notification);

            if (!AppUtils.isExternalStorageAvailable()) {
                throw new ExternalStorageAbsent();
            }
            // The extension is taken from the URL and reused for the saved file name.
            String ext = MimeTypeMap.getFileExtensionFromUrl(fullUrl);
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES),
                    "PhotoLab");
            // mkdirs returns false when the folder already exists, so isDirectory tells that case
            // apart from a real failure.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new Exception(getString(R.string.error_local_file_not_created));
            }
            // A random UUID name keeps each saved file distinct from earlier downloads.
            File newFile = new File(dir, UUID.randomUUID().toString() + '.' + ext);
            InputStream fromStream = null;
            // A local copy given as a file URI is read when the file exists. Otherwise, or for any
            // other scheme, the image is fetched from the URL.
            if (!AppUtils.isEmpty(localFile) && "file".equals(localFile.getScheme())) {
                File pureFile = new File(localFile.getPath());
                if (pureFile.exists()) {
                    fromStream = new BufferedInputStream(new FileInputStream(pureFile));
                }
            }
            if (fromStream == null) {
                fromStream = new URL(fullUrl).openStream();
            }
            try {
                if (stickers != null && stickers.length > 0) {
                    // The bitmap must be mutable so stickers can be drawn onto it; null means the
                    // stream could not be decoded.
                    Bitmap src = BitmapLoader.decodeMutable(fromStream);
                    if (src == null) {
                        throw new Exception(getString(R.string.error_no_image));
                    }
                    TextSticker.drawStickers(this, src, ArrayUtils.copyOf(stickers, stickers.length, TextSticker[].class));
                    FileOutputStream fos = new FileOutputStream(newFile);
                    try {
                        // Images with stickers are re-encoded as JPEG at quality 90, while without
                        // stickers the bytes are copied unchanged.
                        src.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        src.recycle();
                    } finally {
                        try {
                            fos.close();
                        } catch (Throwable ignore) {
                            ignore.printStackTrace();
                        }
                    }
                } else {
                    AppUtils.copyToFile(fromStream, newFile);
                }
            } catch (FileNotFoundException fnf) {
                // A FileNotFoundException while writing is reported as the file-not-created error.
                throw new Exception(getString(R.string.error_local_file_not_created));
            } finally {
                try {
                    fromStream.close();
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }

            // wait until the media scanner reports the new file
            lock.lock();
            try {
                // The scanner is created while the lock is held, and await releases the lock
                // atomically. So onScanned cannot signal before this thread is waiting, and the
                // signal is not lost.
                scanner = new MediaScanner(this, newFile.getPath(), this);
                // On timeout the progress notification is cancelled. If the scan completes later,
                // onScanned still posts the completion notification.
                if (!condition.await(30, TimeUnit.SECONDS)) {
                    nm.cancel(notificationId);
                }
            } finally {
                lock.unlock();
            }
        } catch (final Exception e) {
            // Any failure removes the progress notification, and the exception is reported on the
            // main thread through ErrorReportTask.
            if (nm != null) {
                nm.cancel(notificationId);
            }
            handler.post(new ErrorReportTask(this, e));
        } finally {
            // The scanner is released whether the scan finished, timed out or failed.
            if (scanner != null) {
                try {
                    scanner.release();
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onScanned(String path, Uri uri) {

        Bitmap b = null;
        try {
            // When the AppUtils check is true and the path ends in .gif, the preview is the
            // MediaStore MINI_KIND thumbnail looked up by the image's _ID. Any other file is
            // loaded through BitmapLoader with 300 and SAMPLE_FLAG.
            if (AppUtils.needsGifThumbnailFix() && path != null && path.endsWith(".gif")) {
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(uri,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        final int imageId = cursor.getInt(0);
                        b = MediaStore.Images.Thumbnails.getThumbnail(
                                cr, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    }
                } finally {
                    AppUtils.closeQuietly(cursor);
                }
            } else {
                b = BitmapLoader.loadUri(this, uri, 300, BitmapLoader.SAMPLE_FLAG).getBitmap();
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        // Reuses notificationId, so this replaces the progress notification; tapping it opens the
        // scanned URI with ACTION_VIEW.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.downloaded_title))
                .setTicker(getString(R.string.downloaded_title))
                .setContentText(getString(R.string.downloaded_text))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, uri), 0))
                .setSmallIcon(R.drawable.ic_notification_success)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // b stays null when loading the preview failed, and the notification is then posted
        // without a picture.
        if (b != null) {
            builder.setLargeIcon(b);
            // bigLargeIcon(null) hides the large icon when the notification is expanded, so the
            // picture isn't shown twice.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(b).bigLargeIcon(null));
        }
        Notification notification = builder.build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(notificationId, notification);

        lock.lock();
        try {
            // Wakes onHandleIntent. If it has already timed out, no thread is waiting and the
            // signal has no effect.
            condition.signal();
        } finally {
            lock.unlock();
        }
    }
}
