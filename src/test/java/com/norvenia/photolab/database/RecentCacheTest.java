/*
 * Tests RecentCache against a real SQLite file through the DatabaseHelper singleton. put() stores
 * a local-to-remote mapping and then backdates the row's date with an SQL datetime modifier, so
 * expiry can be tested without waiting. recent() reads the short local ids back from queryRecent
 * in the order it returns them. Hidden rows drop out of that list until they are unhidden.
 */
package com.norvenia.photolab.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private RecentCache cache;

    @Before
    public void setUp() throws Exception {
        // the helper is a singleton; each test has its own database file
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        cache = new RecentCache(context);
    }

    private void put(String id, String age) {
        Uri local = Uri.parse("content://photos/" + id);
        cache.put(local, Uri.parse("http://127.0.0.1/uploads/" + id + ".jpg"), null);
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "update recent set date=datetime('now', ?) where _id=?", new Object[]{age, local.toString()});
    }

    private List<String> recent() {
        List<String> ids = new ArrayList<>();
        // Column 0 holds the local URI, and its last segment is the short id passed to put().
        Cursor cursor = cache.queryRecent();
        while (cursor.moveToNext()) {
            ids.add(Uri.parse(cursor.getString(0)).getLastPathSegment());
        }
        cursor.close();
        return ids;
    }

    @Test
    public void recentPhotosExpireAfterADayAndHiddenOnesComeBackWhenUsedAgain() {
        put("old", "-3 days");
        put("hour", "-1 hour");
        put("now", "-1 minute");
        put("hidden", "-2 minutes");
        cache.hide(Uri.parse("content://photos/hidden"));

        List<String> expected = new ArrayList<>();
        expected.add("now");
        expected.add("hour");
        // Newest comes first: now at one minute, then hour. old, at three days, is past the
        // one-day limit, and hidden is excluded.
        assertEquals(expected, recent());
        Cursor all = DatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select _id from recent where _id like '%old'", null);
        // The expired row is gone from the table itself, not only left out of the query.
        assertEquals(0, all.getCount());
        all.close();

        cache.unhide(Uri.parse("content://photos/hidden"));
        // hidden was two minutes old, older than now, so it can lead the list only if unhide also
        // refreshes its date.
        assertEquals("hidden", recent().get(0));
        assertEquals(Uri.parse("http://127.0.0.1/uploads/hidden.jpg"),
                cache.findUri(Uri.parse("content://photos/hidden")));
    }

    @Test
    public void aFileStoredWithItsRemoteUrlIsFoundByItsFile() {
        Uri file = Uri.parse("file:///sdcard/DCIM/photo.jpg");
        Uri remote = Uri.parse("http://127.0.0.1/uploads/photo.jpg");
        cache.putWithFile(file, remote);
        // putWithFile stores the pair so that findUri on the file URI returns the remote URL.
        assertEquals(remote, cache.findUri(file));
    }
}
