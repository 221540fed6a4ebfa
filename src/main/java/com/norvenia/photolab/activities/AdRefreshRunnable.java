/*
 * Runs after the delay set in SmartAdListener and replaces the activity's ad with a new view for
 * the first ad id. It resets the floor counter to zero and gives the new view the listener passed
 * in at construction.
 */
package com.norvenia.photolab.activities;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvenia.photolab.utils.AppUtils;

class AdRefreshRunnable implements Runnable {
    final SmartAdListener owner;
    final AdListener listener;

    AdRefreshRunnable(SmartAdListener owner, AdListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (AppUtils.isFinishingOrDestroyed(owner.activity)) return;
        // Clears the pending reference first, so the activity no longer holds a refresh that has
        // already run.
        owner.activity.adReloadRunnable = null;

        String adId = owner.adIds[0];
        PublisherAdView view = owner.activity.createAdView(adId);
        owner.resetFloor();

        view.setAdListener(listener);
        owner.activity.attachAdView(view);

        Log.i("AdMob floor", "SMART Ad refreshed with floor " + String.valueOf(owner.floorCount));
    }
}
