/*
 * Loads a preview bitmap for one asset path in the background and shows it in the given image
 * view. Both the background step and the result step check for cancellation and for a host
 * activity that is finishing or destroyed. Once the screen is going away, no load is started and
 * no image is set.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.norvenia.photolab.activities.PhotoChooserActivity;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.photolab.utils.BitmapLoader;

class PreviewLoadTask extends AsyncTask<String, Void, RotateBitmap> {
    final PhotoChooserFragment fragment;
    final ImageView imageView;

    PreviewLoadTask(PhotoChooserFragment fragment, ImageView view) {
        this.fragment = fragment;
        imageView = view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected RotateBitmap doInBackground(String... params) {
        android.support.v4.app.FragmentActivity activity = fragment.getActivity();
        if ((!isCancelled()) && (!AppUtils.isFinishingOrDestroyed(activity))) {
            try {
                return BitmapLoader.loadAsset(activity, params[0], 0, 0);
            } catch (Throwable ignored) {
                Log.e(PhotoChooserFragment.TAG, "loading preview", ignored);
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onPostExecute(RotateBitmap rotateBitmap) {
        // The cast requires the fragment to be hosted by PhotoChooserActivity; any other host
        // throws ClassCastException here.
        PhotoChooserActivity chooserActivity = (PhotoChooserActivity) fragment.getActivity();

        // The bitmap must not be recycled, because drawing a recycled bitmap in a view fails.
        if ((rotateBitmap != null) && (!rotateBitmap.getBitmap().isRecycled()) && (!isCancelled()) && (!AppUtils.isFinishingOrDestroyed(chooserActivity))) {
            final Bitmap bitmap = rotateBitmap.getBitmap();
            imageView.setImageBitmap(bitmap);
        }
    }
}
