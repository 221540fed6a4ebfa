/*
 * Decodes one image Uri into a Bitmap off the main thread for a ResultFragment, then either hands
 * the bitmap to the fragment or posts a sticky ProcessingErrorEvent tagged with the session id.
 * The fragment's activity is checked before decoding and again before delivering, since it can go
 * away in between.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.norvenia.photolab.events.ProcessingErrorEvent;
import com.norvenia.photolab.exceptions.CouldNotOpenImageException;
import com.norvenia.photolab.exceptions.ExternalStorageAbsent;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.photolab.utils.BitmapLoader;

import org.greenrobot.eventbus.EventBus;

    class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {

        final ResultFragment fragment;
        final double sessionId;

        BitmapLoadTask(ResultFragment fragment, double sessionId) {
            super();
            this.fragment = fragment;
            this.sessionId = sessionId;
        }

        @TargetApi(17)
        @Override
        protected Bitmap doInBackground(Uri... params) {
            final Bitmap bmp;
            try {
                FragmentActivity activity = fragment.getActivity();
                // Decoding is skipped when the host activity is already gone; the null that
                // results is then dropped by the same check in onPostExecute.
                if (!AppUtils.isFinishingOrDestroyed(activity)) {
                    bmp = BitmapLoader.loadBitmap(activity, params[0]);
                } else {
                    bmp = null;
                }
            } catch (Throwable t) {
                Log.e(ResultFragment.TAG, "could not open", t);
                return null;
            }
            return bmp;
        }

        @TargetApi(17)
        @Override
        protected void onPostExecute(Bitmap bmp) {
            if (isCancelled() || AppUtils.isFinishingOrDestroyed(fragment.getActivity()))
                return;

            // The bitmap is stored before applyBitmap and showResultMenu run, because both read
            // the fragment's bitmap field.
            if (bmp != null) {
                fragment.bitmap = bmp;
                fragment.applyBitmap();
                fragment.showResultMenu();
            } else if (!AppUtils.isExternalStorageAvailable()) {
                EventBus.getDefault().postSticky(new ProcessingErrorEvent(sessionId, new ExternalStorageAbsent()));
            } else {
                EventBus.getDefault().postSticky(new ProcessingErrorEvent(sessionId, new CouldNotOpenImageException()));
            }
        }
    }
