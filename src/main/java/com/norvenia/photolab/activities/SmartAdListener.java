package com.norvenia.photolab.activities;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class SmartAdListener extends AdListener {

    final ToolbarActivity toolbar;
    final String[] adIds;
    final int floorCount;
    private int floorIndex = 0;

    SmartAdListener(ToolbarActivity toolbar, String[] adIds) {
        this.toolbar = toolbar;
        this.adIds = adIds;
        floorCount = this.adIds.length - 1;
    }


    public void resetFloor() {
        floorIndex = 0;
    }


    private int getRemainingFloors() {
        return floorCount - floorIndex;
    }


    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (AppUtils.isFinishingOrDestroyed(toolbar) || toolbar.adView == null) {
            return;
        }

        if (floorIndex >= floorCount) {
            // out of floors
            toolbar.removeAdView();

        } else {
            int position = getRemainingFloors();

            floorIndex++;
            String adId = adIds[floorIndex];

            PublisherAdView adView = toolbar.createAdView(adId);
            adView.setAdListener(this);

            toolbar.attachAdView(adView);

            Log.i("AdMob floor", "SMART Ad failed to load (floor " + String.valueOf(position) + "), new floor: " + String.valueOf(getRemainingFloors()));
        }
    }


    @Override
    public void onAdLoaded() {
        if (AppUtils.isFinishingOrDestroyed(toolbar) || toolbar.adView == null) return;

        Log.i("AdMob floor", "SMART Ad loaded (floor " + String.valueOf(getRemainingFloors()) + ")");

        // schedule a refresh starting again from the first floor
        toolbar.adView.setAdListener(new AnalyticsAdListener(toolbar, adIds[floorIndex]));

        toolbar.adReloadRunnable = new AdRefreshRunnable(this, this);
        toolbar.adReloadScheduledTime = System.currentTimeMillis();
        toolbar.handler.postDelayed(toolbar.adReloadRunnable, 30000);
    }


    @Override
    public void onAdOpened() {
        super.onAdOpened();
        AnalyticsEvent.logAdsClick(toolbar, AppUtils.getTag(toolbar.getClass()), adIds[floorIndex]);
    }
}
