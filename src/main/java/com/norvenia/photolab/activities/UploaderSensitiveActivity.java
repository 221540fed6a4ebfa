/*
 * Activity that shows upload failures addressed to its own session. Each instance keeps a random
 * session id across recreation, and it is registered with EventBus only between onStart and
 * onStop. Because the subscription is sticky, a failure posted while the activity was stopped is
 * delivered when it registers again.
 */
package com.norvenia.photolab.activities;

import android.os.Bundle;

import com.norvenia.photolab.events.Event;
import com.norvenia.photolab.events.UploadFailedEvent;
import com.norvenia.photolab.utils.ErrorUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploaderSensitiveActivity extends ToolbarActivity {

    private static final String SESSION_ID = "session_id";

    private double sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state comes first, then the intent extra, then a new random id.
        sessionId = savedInstanceState != null ? savedInstanceState.getDouble(SESSION_ID) : getIntent().getDoubleExtra(SESSION_ID, Event.nextRandom());
    }

    public double getSessionId() {
        return sessionId;
    }

    public void renewSessionId() {
        sessionId = Event.nextRandom();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handle(UploadFailedEvent event) {
        // An exact double match is required; failures from other sessions are left sticky for
        // their owner.
        if (event.getSessionId() != sessionId) return;
        // Removed before showing so the next registration does not deliver it again.
        EventBus.getDefault().removeStickyEvent(event);
        ErrorUtils.showError(this, TAG, event.error);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble(SESSION_ID, sessionId);
    }
}
