/*
 * Animates the toolbar's layout height from startHeight to targetHeight and sets minHeight as its
 * minimum only on the last frame. Each step requests a new layout, and a step is skipped while the
 * toolbar or its layout params are missing.
 */
package com.norvenia.photolab.activities;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ToolbarHeightAnimation extends Animation {

    final ToolbarActivity activity;
    final int targetHeight;
    final int minHeight;
    final int startHeight;

    ToolbarHeightAnimation(ToolbarActivity activity, int targetHeight, int minHeight, int startHeight) {
        this.activity = activity;
        this.targetHeight = targetHeight;
        this.minHeight = minHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transform) {
        if (activity.toolbar == null) return;

        ViewGroup.LayoutParams params = activity.toolbar.getLayoutParams();
        if (params == null) return;

        // The final frame sets the exact target so that rounding cannot leave it short; midway,
        // going from 56 to 112 at 0.5 gives 56 + 28 = 84.
        if (interpolatedTime == 1) {
            params.height = targetHeight;
            activity.toolbar.setMinimumHeight(minHeight);
        } else {
            params.height = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
        }

        activity.toolbar.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
