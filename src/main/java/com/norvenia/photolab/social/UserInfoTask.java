/*
 * Fetches the provider's user info off the main thread and hands it to the logout fragment. The
 * background step reads the fragment's provider and returns null when there is none. The
 * main-thread step stores the result, refreshes the fragment's view and hides the toolbar
 * progress.
 */
package com.norvenia.photolab.social;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.social.data.UserInfo;
import com.norvenia.photolab.utils.AppUtils;

class UserInfoTask extends AsyncTask<Void, Void, UserInfo>  {
    final SocialLogoutFragment fragment;

    UserInfoTask(SocialLogoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected UserInfo doInBackground(final Void... params) {
        return fetchUserInfo(params);
    }

    @Override
    protected void onPostExecute(final UserInfo userInfo) {
        applyUserInfo(userInfo);
    }

    protected UserInfo fetchUserInfo(final Void... params) {
        return fragment.socialSource != null ? fragment.socialSource.getUserInfo() : null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void applyUserInfo(UserInfo userInfo) {
        FragmentActivity activity = fragment.getActivity();
        // A null result, a cancelled task or a finishing or destroyed activity leaves the fragment
        // unchanged and the progress indicator still shown.
        if (userInfo == null || isCancelled() || AppUtils.isFinishingOrDestroyed(activity))
            return;

        // Any exception while updating the fragment or toolbar is printed and caught here, so it
        // does not escape the callback.
        try {
            fragment.userInfo = userInfo;
            fragment.updateUserView();
            ((ToolbarActivity) activity).setProgressVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
