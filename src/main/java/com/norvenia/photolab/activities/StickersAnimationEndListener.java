/*
 * Re-enables the stickers activity's buttons when an animation ends; start and repeat are ignored.
 */
package com.norvenia.photolab.activities;

import android.view.animation.Animation;

class StickersAnimationEndListener implements Animation.AnimationListener {

    final StickersActivity activity;

    StickersAnimationEndListener(StickersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.setButtonsEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
