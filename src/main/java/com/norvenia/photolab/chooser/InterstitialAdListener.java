/*
 * Shows the interstitial as soon as it loads, but only while ResultProcessingFragment is resumed
 * and its activity is alive.
 */
package com.norvenia.photolab.chooser;

import android.support.v4.app.FragmentActivity;

import com.norvenia.photolab.activities.ResultActivity;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class InterstitialAdListener extends BaseInterstitialAdListener {
    final ResultProcessingFragment fragment;

    InterstitialAdListener(ResultProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        FragmentActivity activity = fragment.getActivity();
        // A load that arrives while the user is away leaves adState at 2 and the listener unready,
        // so onResume shows the loaded ad instead.
        if (AppUtils.isFinishingOrDestroyed(activity) || !fragment.isResumed()) {
            // ignore this event: the user already has left the activity.
        } else {
            markReady();

            fragment.interstitialAd.show();
            // Setting adState to 0 keeps onResume from showing the ad again.
            fragment.adState = 0;
            AnalyticsEvent.adShown(activity, ResultActivity.TAG, fragment.interstitialAd.getAdUnitId());
        }
    }
}
