package com.norvenia.photolab.activities;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ToolbarHeightAnimation extends Animation {

    final ToolbarActivity toolbar;
    final int targetHeight;
    final int minHeight;
    final int startHeight;

    ToolbarHeightAnimation(ToolbarActivity toolbar, int targetHeight, int minHeight, int startHeight) {
        this.toolbar = toolbar;
        this.targetHeight = targetHeight;
        this.minHeight = minHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transform) {
        if (toolbar.toolbar == null) return;

        ViewGroup.LayoutParams params = toolbar.toolbar.getLayoutParams();
        if (params == null) return;

        if (interpolatedTime == 1) {
            params.height = targetHeight;
            toolbar.toolbar.setMinimumHeight(minHeight);
        } else {
            params.height = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
        }

        toolbar.toolbar.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
