/*
 * Turns an exception from an Instagram load into a message for SocialMainActivity.sendError, doing
 * nothing once the activity is finishing or destroyed. An InstException shows its own message, any
 * other IOException the no-connection string, and anything else the unknown-error string formatted
 * with the exception's message.
 */
package com.norvenia.photolab.social.instagram;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

import com.norvenia.photolab.social.SocialMainActivity;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

import java.io.IOException;

public class InstErrorHandler {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showError(Activity activity, Exception ex) {
        if (AppUtils.isFinishingOrDestroyed(activity))
            return;

        Resources resources = activity.getResources();
        if (ex instanceof InstException) {
            SocialMainActivity.sendError(activity, ex.getMessage(), false);
        } else if (ex instanceof IOException) {
            SocialMainActivity.sendError(activity, resources.getString(R.string.no_connection), false);
        } else {
            SocialMainActivity.sendError(activity, resources.getString(R.string.error_unknown, ex.getMessage()), false);
        }
    }
}
