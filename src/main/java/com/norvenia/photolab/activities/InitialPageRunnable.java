/*
 * Deferred call that selects the main screen's initial page, skipped if the activity is finishing
 * or destroyed by the time it runs.
 */
package com.norvenia.photolab.activities;

import com.norvenia.photolab.utils.AppUtils;

class InitialPageRunnable implements Runnable {
    final MainActivity activity;

    InitialPageRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!AppUtils.isFinishingOrDestroyed(activity)) {
            activity.selectInitialPage();
        }
    }
}
