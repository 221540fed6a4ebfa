package com.norvenia.photolab.activities;

import com.norvenia.photolab.utils.AppUtils;

class ToolbarRefreshRunnable implements Runnable {
    final ToolbarRefreshTimerTask task;

    ToolbarRefreshRunnable(ToolbarRefreshTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (AppUtils.isFinishingOrDestroyed(task.toolbar)) return;
        task.toolbar.updateSeasonalItem();
    }
}
