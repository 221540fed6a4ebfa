/*
 * Turns a Facebook request error into a message shown through SocialMainActivity.sendError. It
 * does nothing once the activity is finishing or destroyed. It first uses the SDK's user-action
 * message resource, then a no-connection text for CLIENT-category errors, and otherwise a generic
 * text that embeds the raw error message.
 */
package com.norvenia.photolab.social.fb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

import com.facebook.FacebookRequestError;
import com.norvenia.photolab.social.SocialMainActivity;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

class FbErrorHandler {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showError(Activity activity, FacebookRequestError error) {
        // Checked first, because the resource lookups and sendError below need a live activity.
        if (AppUtils.isFinishingOrDestroyed(activity)) {
            return;
        }
        Resources res = activity.getResources();
        String message;
        // A positive value is a string resource id supplied by the SDK.
        if (error.getUserActionMessageId() > 0) {
            message = res.getString(error.getUserActionMessageId());
            SocialMainActivity.sendError(activity, message, false);
        } else if (error.getCategory() == FacebookRequestError.Category.CLIENT) {
            SocialMainActivity.sendError(activity, res.getString(R.string.no_connection), false);
        } else {
            message = res.getString(R.string.error_unknown, error.getErrorMessage());
            SocialMainActivity.sendError(activity, message, false);
        }
    }
}
