/*
 * Runs when the error dialog closes: a critical error finishes the activity, and in every case the
 * error fields are reset so the next error broadcast can open a dialog again.
 */
package com.norvenia.photolab.social;

import android.content.DialogInterface;

class SocialDismissListener implements DialogInterface.OnDismissListener{
    final SocialMainActivity activity;

    SocialDismissListener(SocialMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if(activity.criticalError) {
            activity.finish();
        }
        activity.errorMessage = null;
        activity.criticalError = false;
        activity.errorDialog = null;
    }
}
