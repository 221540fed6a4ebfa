/*
 * Takes text submitted on the result screen and, when it differs from the current text, restarts
 * rendering. It resets the old result, stores the text, shows the result fragment and starts
 * OpeProcessor with the activity's extras plus the text and session id.
 */
package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import com.norvenia.photolab.chooser.TextEditCallback;
import com.norvenia.photolab.services.OpeProcessor;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class ResultTextListener implements TextEditCallback {

    final ResultActivity activity;

    ResultTextListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onTextSubmitted(String text) {
        if (AppUtils.isFinishingOrDestroyed(activity)) return;
        text = text.trim();
        // Trimming comes first, so "hi " matches a stored "hi"; empty input is ignored only while
        // no text has been set yet.
        if (text.equals(activity.movieText) || (activity.movieText == null && text.length() <= 0)) {
            return;
        }

        AnalyticsEvent.logAddText(activity, activity.template.title);

        activity.resetResult();
        activity.movieText = text;
        activity.showResultFragment();
        Intent service = new Intent(activity, OpeProcessor.class);
        service.putExtras(activity.getIntent().getExtras());
        service.putExtra(Intent.EXTRA_TEXT, text);
        service.putExtra("session_id", activity.sessionId);
        activity.startService(service);
    }

    @Override
    public void onCancelled() {
    }
}
