/*
 * Handles toolbar menu clicks for the social activity. A listener installed on the activity gets
 * the first chance; if it does not consume the click, the done item finishes with the result and
 * item id 4654 switches to the logout fragment.
 */
package com.norvenia.photolab.social;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

class SocialMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final SocialMainActivity activity;

    SocialMenuItemListener(SocialMainActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // No menu action runs once the activity is finishing or destroyed.
        if (AppUtils.isFinishingOrDestroyed(activity)) {
            return false;
        }
        boolean handled = false;

        if (activity.menuListener != null && activity.menuListener.onMenuItemClick(item)) {
            return true;
        }

        switch(item.getItemId()) {
            case R.id.done: {
                activity.finishWithResult();
                handled = true;
                break;
            }

            case 4654: {
                activity.selectFragment(SocialMainActivity.LOGOUT, true);
                handled = true;
                break;
            }
        }

        // Any other id returns false, so the click counts as unhandled.
        return handled;
    }
}
