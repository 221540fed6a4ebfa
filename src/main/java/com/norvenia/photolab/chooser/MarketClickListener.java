/*
 * Opens the promoted app's store listing from the collada banner and logs the tap first.
 */
package com.norvenia.photolab.chooser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

import settings.Market;

class MarketClickListener implements View.OnClickListener {

    final ColladaFragment fragment;
    final Activity activity;

    MarketClickListener(ColladaFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The analytics event is logged before the launch, so it is recorded even when no activity
        // can open the link.
        AnalyticsEvent.logGoStore(activity, "banner_photo_collada");
        try {
            Uri uri = Uri.parse(Market.getPlayDev("banner", "photo_collada"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            ErrorUtils.showError(activity, ColladaFragment.TAG, anf);
        }
    }

}
