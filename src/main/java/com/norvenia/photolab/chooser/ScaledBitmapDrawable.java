/*
 * Bitmap drawable that reports one fixed size, the screen width passed in by ColladaImageTask, as
 * both its intrinsic width and height, whatever the bitmap's own dimensions.
 */
package com.norvenia.photolab.chooser;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class ScaledBitmapDrawable extends BitmapDrawable {

    final ColladaImageTask task;
    final int size;

    ScaledBitmapDrawable(ColladaImageTask task, Resources resources, Bitmap bitmap, int size) {
        super(resources, bitmap);
        this.task = task;
        this.size = size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

}
