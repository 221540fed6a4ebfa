/*
 * Runs as a started service that returns START_NOT_STICKY, and all its work happens in
 * onTaskRemoved. There it drains the AnalyticsManager queue, adds a background event to the batch
 * if needed, hands the batch to SendAnalyticsEventsService and stops itself.
 */
package com.norvenia.photolab.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.photolab.utils.analytics.AnalyticsManager;

import java.util.ArrayList;

/**
 * Sends the pending analytics events when the app's task is removed,
 * e.g. swiped away from the recent apps list.
 */
public class OnTerminateAppService extends Service {

    public static final String TAG = AppUtils.getTag(OnTerminateAppService.class);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // check analytics events
        AnalyticsManager am = AnalyticsManager.getInstance(this);
        ArrayList<AnalyticsEvent> events = am.drainEvents();
        // An empty drain sends nothing.
        if (events.size() > 0) {
            AnalyticsEvent lastEvent = events.get(events.size() - 1);
            // If the last drained event isn't already "app_enter_background", a background event
            // for the current screen with reason "terminated" is appended, so the batch ends with
            // one.
            if (!"app_enter_background".equals(lastEvent.eventName)) {
                events.add(AnalyticsEvent.createEnterBackgroundEvent(
                        this, am.getCurrentScreen(), "terminated"));
            }
            startService(SendAnalyticsEventsService.createIntent(this, events));
        }
        stopSelf();
    }
}
