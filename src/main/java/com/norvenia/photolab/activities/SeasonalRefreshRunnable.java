/*
 * UI-thread step of the seasonal timer; it refreshes the toolbar activity's seasonal item unless
 * the activity is finishing or destroyed.
 */
package com.norvenia.photolab.activities;

import com.norvenia.photolab.utils.AppUtils;

class SeasonalRefreshRunnable implements Runnable {
    final SeasonalRefreshTimerTask task;

    SeasonalRefreshRunnable(SeasonalRefreshTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (AppUtils.isFinishingOrDestroyed(task.activity)) return;
        task.activity.updateSeasonalItem();
    }
}
