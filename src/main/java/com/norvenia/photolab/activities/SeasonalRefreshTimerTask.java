package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.os.Build;

import com.norvenia.photolab.utils.AppUtils;

import java.util.TimerTask;

class SeasonalRefreshTimerTask extends TimerTask {

    final ToolbarActivity toolbar;

    SeasonalRefreshTimerTask(ToolbarActivity toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void run() {
        if (AppUtils.isFinishingOrDestroyed(toolbar)) return;
        toolbar.runOnUiThread(new SeasonalRefreshRunnable(this));
    }
}
