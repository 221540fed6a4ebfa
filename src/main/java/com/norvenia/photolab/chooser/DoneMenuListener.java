/*
 * Handles toolbar clicks on the done item of a CropNRotateFragment. On the Play market it goes
 * through a LicenseGate whose DoneCallback opens the result; on other markets it calls openResult
 * directly.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvenia.photolab.MarketConfig;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.photolab.utils.LicenseGate;
import com.norvenia.qtphotolabpro.R;

import settings.Market;

class DoneMenuListener implements Toolbar.OnMenuItemClickListener {

    final CropNRotateFragment fragment;

    DoneMenuListener(CropNRotateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.done) {
            return false;
        }

        final FragmentActivity activity = fragment.getActivity();
        // The click is ignored, returning false, until an image is loaded and the fragment is
        // resumed in a live activity.
        if (!fragment.cropView.hasImage() || AppUtils.isFinishingOrDestroyed(activity) || !fragment.isResumed()) {
            return false;
        }

        if (MarketConfig.market == Market.Play) {
            try {
                // The first tap creates the gate with a DoneCallback, and later taps reuse it
                // through checkLicense. Errors from either path are shown to the user.
                if (fragment.adLoader != null) {
                    fragment.adLoader.checkLicense();
                } else {
                    fragment.adLoader = new LicenseGate(activity, new DoneCallback(this), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorUtils.showError(activity, CropNRotateFragment.TAG, e);
            }
        } else {
            fragment.openResult();
        }

        return true;
    }
}
