/*
 * Logs interstitial events and keeps two flags that ResultProcessingFragment.maybeShowResult
 * reads: ready, set only through markReady, which callers invoke just before showing the ad, and
 * closed, set when the ad is dismissed. An action registered with setOnClosedAction runs on close,
 * which lets the result wait until the user leaves the ad.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class BaseInterstitialAdListener extends AdListener {
    private boolean readyToShow = false;
    private boolean closed = false;
    private Runnable onClosedAction;

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i(ResultProcessingFragment.TAG, "Interstitial failed with error: " + errorCode);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onAdLoaded() {
        Log.i(ResultProcessingFragment.TAG, "Interstitial loaded");
    }

    @Override
    public void onAdOpened() {
        Log.i(ResultProcessingFragment.TAG, "Interstitial opened");
    }

    @Override
    public void onAdClosed() {
        Log.i(ResultProcessingFragment.TAG, "Interstitial closed");
        // The flag is set before the action runs. An action registered after this point never
        // runs, so callers check isClosed first.
        closed = true;
        if (onClosedAction != null) {
            onClosedAction.run();
        }
    }

    @Override
    public void onAdLeftApplication() {
        Log.i(ResultProcessingFragment.TAG, "Interstitial clicked");
    }

    protected void markReady() {
        readyToShow = true;
    }

    public boolean isReady() {
        return readyToShow;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setOnClosedAction(Runnable onClosedAction) {
        this.onClosedAction = onClosedAction;
    }
}
