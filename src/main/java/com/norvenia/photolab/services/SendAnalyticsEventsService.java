/*
 * Delivers a batch of analytics events passed in an intent. createIntent puts them under
 * "extra_events"; onStartCommand adds each one to the shared AnalyticsManager, flushes once and
 * then stops the service.
 */
package com.norvenia.photolab.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.photolab.utils.analytics.AnalyticsManager;

import java.util.ArrayList;

public class SendAnalyticsEventsService extends Service {

    public static final String TAG = AppUtils.getTag(SendAnalyticsEventsService.class);

    public static Intent createIntent(Context context, ArrayList<AnalyticsEvent> events) {
        Intent intent = new Intent(context, SendAnalyticsEventsService.class);
        intent.putParcelableArrayListExtra("extra_events", events);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // check analytics events
        if (intent != null) {
            ArrayList<AnalyticsEvent> events = intent.getParcelableArrayListExtra("extra_events");
            // A null intent, a missing extra or an empty list skips the flush entirely.
            if (events != null && events.size() > 0) {
                AnalyticsManager am = AnalyticsManager.getInstance(this);
                for (AnalyticsEvent event : events) {
                    am.addEvent(event);
                }
                am.flush();
            }
        }

        // The service stops after each start and returns START_NOT_STICKY, so a killed service is
        // not restarted and its batch is not redelivered.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
