/*
 * Wraps one fixed Drawable as a RotateImage whose size is the drawable's intrinsic width and
 * height; the second constructor stores the drawable first and then applies the rotation through
 * the inherited setRotation.
 */
package com.norvenia.photolab.models;

import android.graphics.drawable.Drawable;

import com.norvenia.photolab.utils.AppUtils;

public class DrawableRotateImage extends RotateImage {

    public static final String TAG = AppUtils.getTag(DrawableRotateImage.class);

    private final Drawable drawable;

    public DrawableRotateImage(Drawable drawable) {
        this.drawable = drawable;
    }

    public DrawableRotateImage(Drawable drawable, int rotation) {
        this(drawable);
        setRotation(rotation);
    }

    @Override
    public Drawable getDrawable() {
        return this.drawable;
    }

    @Override
    public int getWidth() {
        // Android reports -1 here for drawables that have no intrinsic size, such as a plain
        // color.
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return this.drawable.getIntrinsicHeight();
    }
}
