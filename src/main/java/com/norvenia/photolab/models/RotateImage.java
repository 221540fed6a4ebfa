/*
 * Base for images drawn at a rotation. Subclasses supply the drawable and the unrotated size. The
 * class keeps the angle and derives from it the rotated size, a Matrix that centers the rotated
 * image, and a rotated Drawable.
 */
package com.norvenia.photolab.models;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.norvenia.photolab.controls.RotatedDrawable;

public abstract class RotateImage {

    private int rotation = 0;

    public int getRotation() {
        return rotation;
    }

    public boolean isRotated() {
        return rotation != 0;
    }

    public void setRotation(int rotation) {
        // Normalizes into the range 0 to 359: -90 becomes 270 and 450 becomes 90.
        rotation %= 360;
        this.rotation = rotation >= 0 ? rotation : 360 + rotation;
    }

    public Matrix getRotationMatrix() {
        Matrix rotationMatrix = new Matrix();
        if (rotation != 0) {
            int width = getWidth();
            int height = getHeight();

            // Moves the image center to the origin, rotates, then moves it to the center of the
            // rotated bounds. For 400x300 at 90 degrees that is (-200, -150), then (150, 200). The
            // halves use integer division.
            rotationMatrix.preTranslate(-(width / 2), -(height / 2));
            rotationMatrix.postRotate(rotation);
            rotationMatrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }

        return rotationMatrix;
    }

    public boolean isSwapped() {
        // An odd number of quarter turns swaps width and height: 90 and 270 swap, 0 and 180 do
        // not, and 135 counts as one quarter turn.
        int dx = rotation / 90;
        return dx % 2 != 0;
    }

    public int getRotatedWidth() {
        return isSwapped() ? getHeight() : getWidth();
    }

    public int getRotatedHeight() {
        return isSwapped() ? getWidth() : getHeight();
    }

    public Drawable getRotatedDrawable() {
        Drawable drawable = getDrawable();
        // An unrotated image returns the plain drawable, without a wrapper.
        return isRotated() ? new RotatedDrawable(drawable, rotation) : drawable;
    }

    abstract public Drawable getDrawable();

    abstract public int getWidth();

    abstract public int getHeight();
}
