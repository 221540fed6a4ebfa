/*
 * Rotated drawable that also carries a full width and height, reported through RotateDrawableSpec
 * separately from its drawn intrinsic size.
 */
package com.norvenia.photolab.controls;

import android.graphics.drawable.Drawable;

import com.norvenia.photolab.models.RotateDrawableSpec;
import com.norvenia.photolab.models.RotatedDrawableItem;

public class RotatedSizedDrawable extends RotatedDrawable implements RotateDrawableSpec {
    private final int width;
    private final int height;

    public RotatedSizedDrawable(Drawable delegate, int degrees, int width, int height) {
        super(delegate, degrees);
        this.width = width;
        this.height = height;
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
        // Passes the unwrapped delegate with the rotation and stored full size, not this wrapper.
        return new RotatedDrawableItem(delegate, getRotation(), width, height);
    }
}
