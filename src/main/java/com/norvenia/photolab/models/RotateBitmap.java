/*
 * RotateImage backed by one Bitmap, whose unrotated size supplies the width and height that the
 * base class rotates.
 */
package com.norvenia.photolab.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norvenia.photolab.utils.AppUtils;

public class RotateBitmap extends RotateImage {

    private final Resources resources;

    private final Bitmap bitmap;

    public RotateBitmap(Resources resources, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resources = resources;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Drawable getDrawable() {
        // Builds a new BitmapDrawable on every call, using the given Resources for its density.
        return new BitmapDrawable(resources, bitmap);
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    public static final String TAG = AppUtils.getTag(RotateBitmap.class);

}
