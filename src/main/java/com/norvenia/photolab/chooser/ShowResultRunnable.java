/*
 * Registered as the interstitial's close action; once the ad closes, it ends the wait in
 * ResultProcessingFragment by passing 0.
 */
package com.norvenia.photolab.chooser;

import android.util.Log;

class ShowResultRunnable implements Runnable {
    final ResultProcessingFragment fragment;

    ShowResultRunnable(ResultProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Log.i(ResultProcessingFragment.TAG, "Show result");
        fragment.onCountdownTick(0);
    }
}
