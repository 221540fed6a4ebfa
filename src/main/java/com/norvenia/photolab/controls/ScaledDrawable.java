/*
 * Reports a chosen intrinsic width and height for a delegate drawable and scales it on draw, so it
 * fills bounds given in that chosen size. Each scale factor is the delegate's intrinsic size
 * divided by the chosen size; bounds going to the delegate are divided by it, and rectangles read
 * back are multiplied.
 */
package com.norvenia.photolab.controls;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Позволяет устанавливать значение getIntrinsicWidth/getIntrinsicHeight на всех API
 */
public class ScaledDrawable extends DelegatingDrawable {

    private final int width;
    private final int height;
    private final float scaleX;
    private final float scaleY;

    public ScaledDrawable(Drawable delegate, int width, int height) {
        super(delegate);
        this.width = width;
        this.height = height;

        int correctWidth = delegate.getIntrinsicWidth();
        int correctHeight = delegate.getIntrinsicHeight();

        // Width and height must be nonzero and the delegate must report a positive intrinsic size,
        // or the factors become infinite, NaN or negative. Example: a delegate 200 wide with width
        // 100 gives scaleX 2.
        scaleX = correctWidth / (float) this.width;
        scaleY = correctHeight / (float) this.height;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Example with scaleX 2: a bounds span of 0..100 becomes 0..50 for the delegate, and
        // draw's canvas scale of 2 widens it back to 0..100.
        delegate.setBounds((int) (left / scaleX), (int) (top / scaleY),
                (int) (right / scaleX), (int) (bottom / scaleY));
    }

    @Override
    public void setBounds(Rect bounds) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Rect getDirtyBounds() {
        Rect rect = delegate.getDirtyBounds();
        // Builds a new Rect instead of changing the delegate's, mapped back into this drawable's
        // coordinates; the casts truncate toward zero.
        return new Rect((int)(rect.left * scaleX), (int)(rect.top * scaleY),
                (int)(rect.right * scaleX), (int)(rect.bottom * scaleY));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        delegate.setHotspotBounds((int) (left / scaleX), (int) (top / scaleY),
                (int) (right / scaleX), (int) (bottom / scaleY));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void getHotspotBounds(Rect outRect) {
        delegate.getHotspotBounds(outRect);
        outRect.left = (int) (outRect.left * scaleX);
        outRect.top = (int) (outRect.top * scaleY);
        outRect.right = (int) (outRect.right * scaleX);
        outRect.bottom = (int) (outRect.bottom * scaleY);
    }

    @Override
    public void draw(Canvas canvas) {
        // Save and restore keep the scale from carrying into later drawing on the same canvas.
        int count = canvas.save();
        {
            canvas.scale(scaleX, scaleY);
            delegate.draw(canvas);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        final int intrinsicWidth = getIntrinsicWidth();
        return intrinsicWidth > 0 ? intrinsicWidth : 0;
    }

    @Override
    public int getMinimumHeight() {
        final int intrinsicHeight = getIntrinsicHeight();
        return intrinsicHeight > 0 ? intrinsicHeight : 0;
    }
}
