/*
 * Picks a picture sized for the screen width, decodes it in the background, and sets it on the
 * fragment's imageView only if the fragment, view and activity are still usable.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.qtphotolabpro.R;

class ColladaImageTask extends AsyncTask<Void, Void, Drawable> {

    final ColladaFragment fragment;

    ColladaImageTask(ColladaFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @TargetApi(17)
    @Override
    protected Drawable doInBackground(Void... voids) {
        Drawable drawable = null;
        Activity activity = fragment.getActivity();
        if (!isCancelled() && !AppUtils.isFinishingOrDestroyed(activity) && fragment.imageView != null)
            try {
                Resources resources = activity.getResources();
                // stripSize is the display width in pixels; it also becomes the drawable's
                // reported width and height.
                int stripSize = AppUtils.getDisplaySize(activity).x;
                int bestIndex = 0;
                int[] stripSizes = resources.getIntArray(R.array.photo_collada_pic_width);
                int lastIndex = stripSizes.length - 1;
                // pick the first picture at least 10% wider than the screen, else the last one
                for (int i = 0; i < lastIndex; i++, bestIndex++) {
                    if (stripSizes[i] >= (stripSize * 1.1f)) {
                        break;
                    }
                }
                TypedArray photoIds = resources.obtainTypedArray(R.array.photo_collada_pic_drawables);
                // The drawables array is read at the same index as the widths array, so the two
                // must stay in the same order; a missing entry yields resource id 0.
                int resourceId = photoIds.getResourceId(bestIndex, 0);
                photoIds.recycle();
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
                drawable = new ScaledBitmapDrawable(
                        this, activity.getResources(), bitmap, stripSize);
            } catch (Throwable t) {
                Log.e(ColladaFragment.TAG, "loading photo collada image", t);
            }
        return drawable;
    }

    @TargetApi(17)
    @Override
    protected void onPostExecute(Drawable drawable) {
        Activity activity = fragment.getActivity();
        if (drawable != null && fragment.imageView != null && !isCancelled() &&
                activity != null && !activity.isFinishing() && (!AppUtils
                .isAtLeastJellyBeanMr1() || !activity.isDestroyed())) {
            fragment.imageView.setImageDrawable(drawable);
        }
    }

}
