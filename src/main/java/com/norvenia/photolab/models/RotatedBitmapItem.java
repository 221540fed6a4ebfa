/*
 * Pairs a bitmap-backed rotatable image with a fixed target width and height. getRotatedDrawable
 * wraps the bitmap's drawable in a sized drawable, or in a rotated and sized one when a rotation
 * is set. toRotateImage carries the same drawable, rotation and size over to a drawable-based
 * RotatedDrawableItem.
 */
package com.norvenia.photolab.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.norvenia.photolab.controls.RotatedSizedDrawable;
import com.norvenia.photolab.controls.SizedDrawable;

public class RotatedBitmapItem extends RotateBitmap implements RotateDrawableSpec {

    private final int width;

    private final int height;

    public RotatedBitmapItem(Resources res, Bitmap bitmap, int width, int height) {
        super(res, bitmap);
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable getRotatedDrawable() {
        Drawable drawable = getDrawable();
        // Unlike RotatedDrawableItem, the unrotated case still wraps the drawable with the given
        // width and height.
        if (isRotated()) {
            return new RotatedSizedDrawable(drawable, getRotation(), width, height);
        } else {
            return new SizedDrawable(drawable, width, height);
        }
    }

    @Override
    public int getFullWidth() {
        return width;
    }

    @Override
    public int getFullHeight() {
        return height;
    }

    @Override
    public RotatedDrawableItem toRotateImage() {
        return new RotatedDrawableItem(getDrawable(), getRotation(), width, height);
    }

}
