/*
 * Disables the stickers screen's buttons when an animation starts. When it ends, it hides the
 * bottom menu and clears its animation. Buttons are not re-enabled here.
 */
package com.norvenia.photolab.activities;

import android.view.View;
import android.view.animation.Animation;

class StickersAnimationListener implements Animation.AnimationListener {

    final StickersActivity activity;

    StickersAnimationListener(StickersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.setButtonsEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Skips the work when the menu is absent or already invisible, so a repeated end callback
        // changes nothing.
        if (activity.bottomMenu != null && activity.bottomMenu.getVisibility() != View.INVISIBLE) {
            activity.bottomMenu.setVisibility(View.INVISIBLE);
            activity.bottomMenu.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
