/*
 * Decodes the first given Uri into a Bitmap off the UI thread and hands it to the stickers
 * activity. When decoding fails or yields null, it posts a sticky ProcessingErrorEvent carrying
 * the session id. That event holds the storage-absent error when external storage is unavailable
 * and the could-not-open error otherwise.
 */
package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.norvenia.photolab.events.ProcessingErrorEvent;
import com.norvenia.photolab.exceptions.CouldNotOpenImageException;
import com.norvenia.photolab.exceptions.ExternalStorageAbsent;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.photolab.utils.BitmapLoader;

class ImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {

    final StickersActivity activity;
    final double sessionId;

    ImageLoadTask(StickersActivity activity, double sessionId) {
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected Bitmap doInBackground(Uri... uris) {
        Bitmap bitmap = null;
        // Only uris[0] is read; anything thrown while loading is logged and turns into a null
        // result.
        if (!AppUtils.isFinishingOrDestroyed(activity)) {
            try {
                bitmap = BitmapLoader.loadBitmap(activity, uris[0]);
            } catch (Throwable e) {
                Log.e(StickersActivity.TAG, "could not open", e);
            }
        }
        return bitmap;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task or a closing activity drops the result, so no bitmap is set and no
        // error is posted.
        if (isCancelled() || AppUtils.isFinishingOrDestroyed(activity)) return;
        if (bitmap != null) {
            activity.setBitmap(bitmap);
        } else {
            if (!AppUtils.isExternalStorageAvailable()) {
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ProcessingErrorEvent(sessionId, new ExternalStorageAbsent()));
            } else {
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ProcessingErrorEvent(sessionId, new CouldNotOpenImageException()));
            }
        }
    }
}
