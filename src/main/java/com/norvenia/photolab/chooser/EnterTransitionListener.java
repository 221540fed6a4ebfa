package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * Waits for the enter transition to end, then calls applyBitmap on the task; it removes itself
 * first so this happens once. Only the end callback does anything.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class EnterTransitionListener implements Transition.TransitionListener {

    final CropImageLoadTask task;

    EnterTransitionListener(CropImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        transition.removeListener(this);
        task.applyBitmap();
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
