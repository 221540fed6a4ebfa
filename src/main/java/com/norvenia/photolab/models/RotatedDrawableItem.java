/*
 * Adds a fixed width and height to a drawable-based rotatable image and serves as its own
 * RotateDrawableSpec. getRotatedDrawable wraps the drawable only when a rotation is set, and
 * toRotateImage returns this same instance instead of a copy.
 */
package com.norvenia.photolab.models;

import android.graphics.drawable.Drawable;

import com.norvenia.photolab.controls.RotatedSizedDrawable;

public class RotatedDrawableItem extends DrawableRotateImage implements RotateDrawableSpec {

    private final int width;

    private final int height;

    public RotatedDrawableItem(Drawable drawable, int width, int height) {
        super(drawable);
        this.width = width;
        this.height = height;
    }

    public RotatedDrawableItem(Drawable drawable, int rotation, int width, int height) {
        super(drawable, rotation);
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable getRotatedDrawable() {
        Drawable from = getDrawable();
        // Without a rotation the original drawable comes back as is, so width and height are not
        // applied to it.
        if (isRotated()) {
            return new RotatedSizedDrawable(from, getRotation(), width, height);
        } else {
            return from;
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
        return this;
    }
}
