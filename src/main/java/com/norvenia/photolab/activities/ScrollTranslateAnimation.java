/*
 * Vertical translate animation that records how far it has moved at each step, readable through
 * getCurrentY while it runs.
 */
package com.norvenia.photolab.activities;

import android.graphics.Matrix;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class ScrollTranslateAnimation extends TranslateAnimation {
    private float currentY;
    private final float startY;
    private final float[] points = new float[2];

    public ScrollTranslateAnimation(float fromYValue, float toYValue) {
        super(0, 0, fromYValue, toYValue);
        currentY = fromYValue;
        startY = fromYValue;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        Matrix matrix = t.getMatrix();
        if (matrix != null) {
            // map the start position through the current matrix; how far it moved is the animated y
            points[1] = startY;
            matrix.mapPoints(points);
            // Example: with startY 10 and the matrix translating by 40, the mapped y is 50 and
            // currentY becomes 40.
            currentY = points[1] - startY;
        }
    }

    public float getCurrentY() {
        return currentY;
    }
}
