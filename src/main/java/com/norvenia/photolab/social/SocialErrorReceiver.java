/*
 * Listens for two broadcast actions for the activity: an error action that records the message and
 * critical flag and shows the error dialog, and a state-changed action that makes the activity
 * refresh its state.
 */
package com.norvenia.photolab.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SocialErrorReceiver extends BroadcastReceiver {
    final SocialMainActivity activity;

    SocialErrorReceiver(SocialMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (SocialMainActivity.ACTION_SOCIAL_ERROR.equals(intent.getAction())) {
            // While a dialog is open, further errors are dropped rather than queued, until the
            // dismiss listener clears errorDialog.
            if(activity.errorDialog == null) {
                activity.errorMessage = intent.getStringExtra(SocialMainActivity.ERROR_MESSAGE);
                // A missing flag reads as false, so the activity is not finished when the dialog
                // closes.
                activity.criticalError = intent.getBooleanExtra(SocialMainActivity.CRITICAL_ERROR, false);
                activity.showErrorDialog();
            }
        } else if (SocialMainActivity.ACTION_SOCIAL_STATE_CHANGED.equals(intent.getAction())) {
            activity.onStateChanged(null);
        }
    }
}
