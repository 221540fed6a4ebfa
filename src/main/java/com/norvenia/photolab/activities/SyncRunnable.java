/*
 * Runs a sync with the application context; if anything is thrown, it prints the error and posts a
 * SyncErrorRunnable to the UI thread to show it.
 */
package com.norvenia.photolab.activities;

import com.norvenia.photolab.sync.SyncUtils;

class SyncRunnable implements Runnable {

    final MainActivity activity;

    SyncRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            SyncUtils.performSync(activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
            activity.runOnUiThread(new SyncErrorRunnable(this, e));
        }
    }
}
