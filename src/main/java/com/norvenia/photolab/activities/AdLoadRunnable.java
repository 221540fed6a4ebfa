/*
 * Loads an ad into the activity's current adView using a request built by AdRequestFactory, and
 * prints any failure instead of letting it escape run.
 */
package com.norvenia.photolab.activities;

import android.util.Log;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.norvenia.photolab.utils.AdRequestFactory;

class AdLoadRunnable implements Runnable {
    final ToolbarActivity activity;

    AdLoadRunnable(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When there is no view there is nothing to load, so the runnable does nothing.
        if(activity.adView != null) {
            try {
                activity.adView.loadAd(AdRequestFactory.configure(new PublisherAdRequest.Builder()).build());
                Log.i("AdMob floor", "SMART Ad loading");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
