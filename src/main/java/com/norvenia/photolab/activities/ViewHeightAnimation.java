/*
 * Animates a view's layout height between two values; on the last frame it sets GONE when the
 * target is 0 and VISIBLE otherwise.
 */
package com.norvenia.photolab.activities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ViewHeightAnimation extends Animation {

    final MainActivity activity;
    final View view;
    final int targetHeight;
    final int startHeight;

    ViewHeightAnimation(MainActivity activity, View view, int targetHeight, int startHeight) {
        this.activity = activity;
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        if (interpolatedTime == 1) {
            params.height = targetHeight;
            // Visibility is changed only on the final frame, and only when it differs from the
            // current value.
            int visibility = targetHeight == 0 ? View.GONE : View.VISIBLE;
            if (visibility != view.getVisibility()) {
                view.setVisibility(visibility);
            }
        } else {
            // Example: going from 200 to 0 at 0.25 gives 200 + (int)(-50) = 150; the int cast
            // truncates toward zero.
            params.height = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
        }

        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
