/*
 * Runs SyncUtils.performSync inside Robolectric against a PhotoLabServer on a free loopback port.
 * The first test checks what the sync leaves behind: a ticker string in the "seasonal" preferences
 * and a set of seasonal template ids. The second test expects an IOException when no server
 * listens on the port.
 */
package com.norvenia.photolab.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.utils.ServerSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubserver.PhotoLabServer;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilsTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so every test gets its own
     * server.
     */
    private final PhotoLabServer server = new PhotoLabServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storesTheTickerAndTheSeasonalTemplates() throws Exception {
        // start(0) lets the operating system pick a free port, and the app's base URL is pointed
        // at that port.
        ServerSettings.setBase("http://127.0.0.1:" + server.start(0));
        Context context = RuntimeEnvironment.getApplication();

        SyncUtils.performSync(context);

        assertEquals("Seasonal effects: try them on your photos!",
                context.getSharedPreferences("seasonal", Context.MODE_PRIVATE).getString("ETicker", null));
        Set<Long> ids = new HashSet<>();
        Cursor cursor = new TemplateDao(context).getSeasonalTemplates();
        while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        cursor.close();
        // The ids are compared as sets, so the order of the cursor's rows does not matter.
        assertEquals(new HashSet<>(Arrays.asList(101L, 202L, 401L, 501L)), ids);
    }

    @Test
    public void failsWhenTheServerIsDown() throws Exception {
        // The port is taken and then released, so nothing listens on it when the sync connects.
        int port = server.start(0);
        server.stop();
        ServerSettings.setBase("http://127.0.0.1:" + port);
        try {
            SyncUtils.performSync(RuntimeEnvironment.getApplication());
            // fail() throws AssertionError, which is not an IOException, so the catch below does
            // not swallow it.
            fail();
        } catch (IOException expected) {
        }
    }
}
