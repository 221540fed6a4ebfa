package com.norvenia.photolab.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.photolab.utils.analytics.AnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OnTerminateAppServiceTest {

    @Test
    public void removingTheTaskFlushesTheKeptEventsToTheLog() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsEvent.logGoStore(app, "banner_photo_collada");

        Robolectric.buildService(OnTerminateAppService.class).create().get().onTaskRemoved(null);

        Intent send = shadowOf(app).getNextStartedService();
        ArrayList<AnalyticsEvent> events = send.getParcelableArrayListExtra("extra_events");
        assertEquals(2, events.size());
        assertEquals("app_enter_background", events.get(1).eventName);
        assertTrue(AnalyticsManager.getInstance(app).drainEvents().isEmpty());

        Robolectric.buildService(SendAnalyticsEventsService.class, send).create().startCommand(0, 1);
        String flushed = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsManager.TAG)) flushed += item.msg + "\n";
        assertTrue(flushed, flushed.contains(events.get(0).eventName) && flushed.contains("app_enter_background"));
    }
}
