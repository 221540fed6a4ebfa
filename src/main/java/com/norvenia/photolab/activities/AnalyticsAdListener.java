package com.norvenia.photolab.activities;

import com.google.android.gms.ads.AdListener;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class AnalyticsAdListener extends AdListener {

    final ToolbarActivity toolbar;
    final String adId;

    AnalyticsAdListener(ToolbarActivity toolbar, String adId) {
        this.toolbar = toolbar;
        this.adId = adId;
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        AnalyticsEvent.logAdsClick(toolbar, AppUtils.getTag(toolbar.getClass()), adId);
    }
}
