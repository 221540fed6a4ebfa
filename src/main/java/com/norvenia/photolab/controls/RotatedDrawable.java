/*
 * Draws a delegate rotated by a fixed number of degrees about the centre of its reported intrinsic
 * size. Incoming bounds go through the rotation matrix into the delegate's own frame, and draw
 * applies the same matrix to the canvas, so the picture lands back in the requested bounds;
 * rectangles read from the delegate go the other way through the inverse matrix. An odd count of
 * quarter turns swaps the reported width and height.
 */
package com.norvenia.photolab.controls;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class RotatedDrawable extends DelegatingDrawable {
    private final int degrees;
    private final Matrix matrix;
    private final Matrix inverseMatrix;

    /**
     * Scratch rectangle reused by each mapping call; no method relies on its value between calls.
     */
    private final RectF bounds = new RectF();

    private final boolean swapped;

    public RotatedDrawable(Drawable delegate, int degrees) {
        super(delegate);
        this.degrees = degrees;
        // Must be set before the matrix, because getIntrinsicWidth and getIntrinsicHeight read it
        // for the pivot. Examples: 90 gives 1, swapped; 180 gives 2, not swapped; 45 gives 0, not
        // swapped.
        this.swapped = (this.degrees / 90) % 2 != 0;
        this.matrix = new Matrix();
        // The pivot is fixed here, so later changes to the delegate's intrinsic size do not move
        // it.
        this.matrix.setRotate(degrees, getIntrinsicWidth() / 2f, getIntrinsicHeight() / 2f);
        this.inverseMatrix = new Matrix();
        this.matrix.invert(inverseMatrix);
    }

    public int getRotation() {
        return degrees;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        // Example: a 100x50 delegate at 90 degrees reports 50x100 with pivot (25,50); bounds
        // 0,0,50,100 map to -25,25,75,75, a 100x50 box for the delegate, and draw rotates it back
        // onto 0,0,50,100.
        matrix.mapRect(bounds); // direct
        delegate.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Rect getDirtyBounds() {
        Rect rect = delegate.getDirtyBounds();
        bounds.set(rect);
        inverseMatrix.mapRect(bounds); //invert
        // Overwrites the Rect the delegate returned; the int casts truncate fractional edges
        // toward zero.
        rect.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        return rect;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        matrix.mapRect(bounds); // direct
        delegate.setHotspotBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void getHotspotBounds(Rect outRect) {
        delegate.getHotspotBounds(outRect);
        bounds.set(outRect);
        inverseMatrix.mapRect(bounds); //invert
        outRect.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.save();
        {
            canvas.concat(matrix);
            delegate.draw(canvas);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        return swapped ? delegate.getIntrinsicHeight() : delegate.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return swapped ? delegate.getIntrinsicWidth() : delegate.getIntrinsicHeight();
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
