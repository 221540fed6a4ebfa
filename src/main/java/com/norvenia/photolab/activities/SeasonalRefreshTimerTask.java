/*
 * A java.util.Timer runs this task on its own thread, so it only checks that the activity is alive
 * and posts a SeasonalRefreshRunnable to the UI thread, which repeats the check before updating.
 */
package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.os.Build;

import com.norvenia.photolab.utils.AppUtils;

import java.util.TimerTask;

class SeasonalRefreshTimerTask extends TimerTask {

    final ToolbarActivity activity;

    SeasonalRefreshTimerTask(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void run() {
        if (AppUtils.isFinishingOrDestroyed(activity)) return;
        activity.runOnUiThread(new SeasonalRefreshRunnable(this));
    }
}
