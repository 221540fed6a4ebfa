/*
 * Cancel callback for the result screen that stops the Share service; stopService matches by
 * component, so a new intent naming Share.class is enough.
 */
package com.norvenia.photolab.activities;

import android.content.Intent;

import com.norvenia.photolab.chooser.OnCancelCallback;
import com.norvenia.photolab.services.Share;

class ShareStopListener implements OnCancelCallback {

    final ResultActivity activity;

    ShareStopListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
        activity.stopService(new Intent(activity.getApplicationContext(), Share.class));
    }
}
