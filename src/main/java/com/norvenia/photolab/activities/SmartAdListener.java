/*
 * Runs a floor sequence for banner ads over an ordered list of ad ids. Each failure builds a view
 * for the next id with this same listener, until the last id fails and the ad view is removed.
 * After a load, the view gets an AnalyticsAdListener and an AdRefreshRunnable is posted to run 30
 * seconds later.
 */
package com.norvenia.photolab.activities;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class SmartAdListener extends AdListener {

    final ToolbarActivity activity;
    final String[] adIds;
    /**
     * Number of fallbacks after the first id; a single id gives 0, so its first failure removes
     * the view.
     */
    final int floorCount;
    private int floorIndex = 0;

    SmartAdListener(ToolbarActivity activity, String[] adIds) {
        this.activity = activity;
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
        if (AppUtils.isFinishingOrDestroyed(activity) || activity.adView == null) {
            return;
        }

        // Example with three ids: floorCount is 2. Failures move floorIndex from 0 to 1 to 2 and
        // log remaining floors 2 and then 1, and a third failure removes the view.
        if (floorIndex >= floorCount) {
            // out of floors
            activity.removeAdView();

        } else {
            int position = getRemainingFloors();

            floorIndex++;
            String adId = adIds[floorIndex];

            PublisherAdView adView = activity.createAdView(adId);
            adView.setAdListener(this);

            activity.attachAdView(adView);

            Log.i("AdMob floor", "SMART Ad failed to load (floor " + String.valueOf(position) + "), new floor: " + String.valueOf(getRemainingFloors()));
        }
    }


    @Override
    public void onAdLoaded() {
        if (AppUtils.isFinishingOrDestroyed(activity) || activity.adView == null) return;

        Log.i("AdMob floor", "SMART Ad loaded (floor " + String.valueOf(getRemainingFloors()) + ")");

        // schedule a refresh starting again from the first floor
        activity.adView.setAdListener(new AnalyticsAdListener(activity, adIds[floorIndex]));

        // The pending runnable and its time are stored on the activity, and the runnable clears
        // that reference when it runs.
        activity.adReloadRunnable = new AdRefreshRunnable(this, this);
        activity.adReloadScheduledTime = System.currentTimeMillis();
        activity.handler.postDelayed(activity.adReloadRunnable, 30000);
    }


    @Override
    public void onAdOpened() {
        super.onAdOpened();
        AnalyticsEvent.logAdsClick(activity, AppUtils.getTag(activity.getClass()), adIds[floorIndex]);
    }
}
