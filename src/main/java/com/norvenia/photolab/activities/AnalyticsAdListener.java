/*
 * Ad listener set on a view once its ad has loaded; each open logs an ad click tagged with the
 * activity class and the ad id that served it.
 */
package com.norvenia.photolab.activities;

import com.google.android.gms.ads.AdListener;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class AnalyticsAdListener extends AdListener {

    final ToolbarActivity activity;
    final String adId;

    AnalyticsAdListener(ToolbarActivity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        AnalyticsEvent.logAdsClick(activity, AppUtils.getTag(activity.getClass()), adId);
    }
}
