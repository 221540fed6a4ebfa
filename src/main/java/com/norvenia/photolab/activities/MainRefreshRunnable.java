package com.norvenia.photolab.activities;

import com.norvenia.photolab.utils.AppUtils;

class MainRefreshRunnable implements Runnable {
    final MainActivity activity;

    MainRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!AppUtils.isFinishingOrDestroyed(activity)) {
            activity.selectInitialPage();
        }
    }
}
