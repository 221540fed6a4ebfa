/*
 * Click handler that opens the companion collage app when it can be launched. Otherwise it logs a
 * store visit and opens the app's store listing through MarketConfig.
 */
package com.norvenia.photolab.chooser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.norvenia.photolab.MarketConfig;
import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class ColladaButtonClickListener implements View.OnClickListener {

    static final String PHOTO_COLLADA_PACKAGE = "com.norvenia.photocollada";

    final ColladaFragment fragment;

    ColladaButtonClickListener(ColladaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Activity activity = fragment.getActivity();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PHOTO_COLLADA_PACKAGE);
        // A null launch intent means the package is not installed or has no launchable activity.
        if (intent == null) {
            AnalyticsEvent.logGoStore(activity, "banner_photo_collada");
            intent = MarketConfig.market.getMarketIntent(activity, PHOTO_COLLADA_PACKAGE, "banner", "photo_collada");
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            ErrorUtils.showError(activity, ColladaFragment.TAG, anf);
        }
    }
}
