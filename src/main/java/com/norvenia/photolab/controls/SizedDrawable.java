/*
 * Wraps a drawable without changing how it draws, carries a full width and height for
 * RotateDrawableSpec, and hands the delegate and that size to a new RotatedDrawableItem.
 */
package com.norvenia.photolab.controls;

import android.graphics.drawable.Drawable;

import com.norvenia.photolab.models.RotateDrawableSpec;
import com.norvenia.photolab.models.RotatedDrawableItem;

public class SizedDrawable extends DelegatingDrawable implements RotateDrawableSpec {
    private final int width;
    private final int height;

    public SizedDrawable(Drawable delegate, int width, int height) {
        super(delegate);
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

    /**
     * Делает копию
     */
    @Override
    public RotatedDrawableItem toRotateImage() {
        // Uses the constructor without a rotation and passes the unwrapped delegate, not this
        // wrapper.
        return new RotatedDrawableItem(delegate, width, height);
    }
}
