/*
 * Tests TemplateDao against the database the app ships and builds. One test checks the groups
 * against the group_names resource, the template order within the first group and the loading of a
 * multi-photo template. Another builds a version 6 file by hand and checks that favorites survive
 * opening it. The last loads the seasonal asset and checks which template ids are active on chosen
 * dates.
 */
package com.norvenia.photolab.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvenia.photolab.models.GroupModel;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.qtphotolabpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateDaoTest {

    private Context context;
    private TemplateDao dao;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dao = new TemplateDao(context);
    }

    @Test
    public void readsTheShippedCatalogue() {
        GroupModel[] groups = dao.getGroups();
        String[] names = context.getResources().getStringArray(R.array.group_names);
        assertEquals(names.length, groups.length);
        for (int i = 0; i < groups.length; i++) {
            // Group ids run 1, 2, 3 in array order with no gaps.
            assertEquals(i + 1, groups[i].id);
        }

        Cursor cursor = dao.getTemplatesByGroup(groups[0].id);
        assertTrue(cursor.getCount() > 0);
        int previous = -1;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        while (cursor.moveToNext()) {
            // Each template's order_number must exceed the previous one, so the cursor is sorted
            // ascending with no ties; previous starts at -1, so the first value must be 0 or more.
            Cursor order = db.rawQuery("select order_number from templates where _id=" + cursor.getLong(0), null);
            order.moveToFirst();
            assertTrue(order.getInt(0) > previous);
            previous = order.getInt(0);
            order.close();
        }
        cursor.close();

        Cursor collage = db.rawQuery("select _id, title, max_photos from templates where max_photos > 1", null);
        // moveToFirst fails the test if no template takes more than one photo.
        assertTrue(collage.moveToFirst());
        TemplateModel template = dao.getTemplate(collage.getLong(0));
        assertEquals(collage.getString(1), template.title);
        assertEquals(collage.getInt(2), template.maxPhotos);
        collage.close();
    }

    @Test
    public void favoritesOfADatabaseOlderThanVersion7SurviveTheUpgrade() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the singleton and deleting the file makes the next open see only the old
        // database built below.
        instance.set(null, null);
        context.deleteDatabase("photolab.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("photolab.db"), null);
        old.execSQL("CREATE TABLE templates (_id integer PRIMARY KEY, is_favorite integer)");
        old.execSQL("insert into templates values (101, 1), (102, 0)");
        // The file is version 6 with only _id and is_favorite columns, so opening it through the
        // helper must run the upgrade path and keep the flags.
        old.setVersion(6);
        old.close();

        TemplateDao upgraded = new TemplateDao(context);
        assertTrue(upgraded.isFavorite(101));
        assertFalse(upgraded.isFavorite(102));
    }

    @Test
    public void seasonalRowsFollowTheDateRanges() throws Exception {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("seasonal_templates.txt")));
        for (String line; (line = reader.readLine()) != null; ) {
            int comment = line.indexOf("//");
            // Text after // is a comment and blank lines are skipped, so list positions count
            // entries, not file lines; only the first comma-separated field, the template id, is
            // kept.
            line = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (line.length() > 0) lines.add(line.split("\\s*,\\s*")[0]);
        }
        reader.close();
        // refreshSeasonal fills the seasonal table that assertSeason queries.
        dao.refreshSeasonal();

        // The eighth entry must be active on both December 7 and January 1, a range that runs past
        // the year end; the first entry must cover December 6 through February 20.
        assertSeason(lines.get(7), Calendar.JANUARY, 1);
        assertSeason(lines.get(7), Calendar.DECEMBER, 7);
        assertSeason(lines.get(0), Calendar.DECEMBER, 6);
        assertSeason(lines.get(0), Calendar.FEBRUARY, 20);
        assertSeason(lines.get(1), Calendar.FEBRUARY, 14);
        assertSeason(lines.get(2), Calendar.MAY, 31);
        assertSeason(lines.get(4), Calendar.JUNE, 1);
        assertSeason(lines.get(5), Calendar.OCTOBER, 20);
        assertSeason(lines.get(6), Calendar.NOVEMBER, 2);
        assertSeason(lines.get(5), Calendar.NOVEMBER, 3);
    }

    private void assertSeason(String firstId, int month, int day) {
        // Gives the day of year in a fixed non-leap year, so January 1 gives 1.
        int today = new GregorianCalendar(2026, month, day).get(Calendar.DAY_OF_YEAR);
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Checking today + 365 as well catches ranges stored past the year end: on January 1 the
        // query also asks for day 366, which a range starting in December and ending above 365
        // covers.
        Cursor cursor = db.rawQuery("select distinct _id from seasonal where (start_day<=" + today + " and end_day>=" + today
                + ") or (start_day<=" + (today + 365) + " and end_day>=" + (today + 365) + ") order by _id", null);
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        cursor.close();
        // Long.decode accepts decimal or 0x-prefixed ids; the failure message shows the date and
        // the ids found.
        assertTrue(month + "/" + day + ": " + ids, ids.contains(Long.decode(firstId)));
    }
}
