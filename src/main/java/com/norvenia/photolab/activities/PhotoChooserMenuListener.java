/*
 * Handles toolbar menu clicks in the photo chooser. Each click first clears the content fragment's
 * selection, then goes to the activity's own listener. The favorite toggle is tried last, and only
 * while favorites are enabled.
 */
package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvenia.photolab.chooser.PhotoChooserFragment;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

class PhotoChooserMenuListener implements Toolbar.OnMenuItemClickListener {

    final PhotoChooserActivity activity;

    PhotoChooserMenuListener(PhotoChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean onMenuItemClick(MenuItem item) {
        if (AppUtils.isFinishingOrDestroyed(activity)) return false;
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("content_fragment_tag");

        if (fragment instanceof PhotoChooserFragment) {
            ((PhotoChooserFragment) fragment).resetSelection();
        }

        // A true result from the delegated listener ends handling here, so the favorite logic
        // below never sees that item.
        if (activity.menuItemClickListener != null && activity.menuItemClickListener.onMenuItemClick(item)) {
            return true;
        }

        if (!AppUtils.isFavoritesEnabled()) {
            return false;
        }

        // The flag is flipped before saving, so the stored value, icon and toast all reflect the
        // new state; analytics are logged only when adding, not when removing.
        if (item.getItemId() == R.id.favorite) {
            activity.favorite = !activity.favorite;
            activity.templateStore.setFavorite(activity.template.id, activity.favorite);

            if (activity.favorite) {
                AnalyticsEvent.logAddToFavorites(activity, activity.template.title, PhotoChooserActivity.TAG);
            }

            activity.updateFavoriteIcon();

            AppUtils.showToast(activity, (activity.favorite ? R.string.favorite_added : R.string.favorite_removed));

            return true;
        }

        return false;
    }
}
