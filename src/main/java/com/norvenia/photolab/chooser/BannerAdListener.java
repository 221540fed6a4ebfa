/*
 * Relays banner ad events back to ResultProcessingFragment: a load moves the earliest result time
 * forward, and an opened ad is logged as a click under the banner's unit id.
 */
package com.norvenia.photolab.chooser;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class BannerAdListener extends AdListener {

    final ResultProcessingFragment fragment;

    BannerAdListener(ResultProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        Log.i(ResultProcessingFragment.TAG, "onAdLoaded");
        // maybeShowResult waits for this moment. For example, a result ready 2000 ms after the
        // load still waits 3000 ms.
        fragment.nextBannerTime = System.currentTimeMillis() + 5000;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i(ResultProcessingFragment.TAG, "onAdFailedToLoad: " + errorCode);
    }

    @Override
    public void onAdOpened() {
        Context context = fragment.getContext();
        if (fragment.bannerAd != null) {
            AnalyticsEvent.logAdsClick(context, ResultProcessingFragment.TAG, fragment.bannerAd.getAdUnitId());
        }
    }

}
