/*
 * Process-wide queue of analytics events. addEvent appends an event and records the last screen
 * seen. drainEvents takes a copy of the queue and empties it under the lock. flush writes each
 * drained event to the log.
 */
package com.norvenia.photolab.utils.analytics;

import android.content.Context;
import android.util.Log;

import com.norvenia.photolab.utils.AppUtils;

import java.util.ArrayList;

public class AnalyticsManager {

    public static final String TAG = AppUtils.getTag(AnalyticsManager.class);

    private static AnalyticsManager instance;

    private final ArrayList<AnalyticsEvent> events = new ArrayList<>();
    private String currentScreen;

    private AnalyticsManager() {
    }

    public static synchronized AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public synchronized void addEvent(AnalyticsEvent event) {
        events.add(event);
        // An event with no screen leaves currentScreen at the last screen reported.
        if (event.screenName != null) {
            currentScreen = event.screenName;
        }
    }

    public synchronized ArrayList<AnalyticsEvent> drainEvents() {
        ArrayList<AnalyticsEvent> result = new ArrayList<>(events);
        events.clear();
        return result;
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Not synchronized itself: events added while it logs wait for the next flush.
     */
    public void flush() {
        for (AnalyticsEvent event : drainEvents()) {
            Log.i(TAG, event.toString());
        }
    }
}
