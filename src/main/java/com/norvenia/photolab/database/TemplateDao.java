/*
 * Reads and writes template data through the shared DatabaseHelper: template lists by group or
 * popularity, single template details, groups, the favorites set, and the seasonal table that maps
 * template ids to day-of-year windows. Its list queries return cursors registered on
 * TEMPLATES_URI, and its writes to favorites and seasonal call notifyChange on that URI so those
 * cursors can reload. Seasonal windows hold start_day in 1..365 and an end_day that may exceed 365
 * when the window wraps past year end, so lookups test both today and today+365. When the seasonal
 * lookup finds nothing, the table is refilled from a bundled asset at most once per day number per
 * process, under the lock replaceSeasonal also takes.
 */
package com.norvenia.photolab.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.norvenia.photolab.models.GroupModel;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.photolab.utils.AppUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * close does nothing: the helper is a process-wide singleton, so an instance holds nothing of its
 * own to release.
 */
public class TemplateDao implements Closeable {

    public static final String TAG = AppUtils.getTag(TemplateDao.class);

    /**
     * Cursors returned here watch this URI, and each write method below notifies it.
     */
    public static final Uri TEMPLATES_URI = Uri.parse("content://com.norvenia.photolab/template");

    /**
     * Column order of the template cursors; getFavorites and getSeasonalTemplates add a favorite
     * flag after these, at index 6.
     */
    private final String[] TEMPLATE_COLUMNS = new String[]{
            "_id", "title", "max_photos", "face_detection", "is_new", "is_animated"
    };

    private final Context appContext;

    private final DatabaseHelper dbHelper;

    public TemplateDao(Context context) {
        this.appContext = context.getApplicationContext();
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    public void close() {

    }

    public Cursor getTemplatesByGroup(int groupId) {
        // Templates of one group in order_number order, with the favorite column only when
        // favorites are enabled.
        return queryTemplates("group_id=" + groupId, "order_number");
    }

    public Cursor getFavorites() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only the first column gets the "templates." prefix; the rest resolve unqualified because
        // favorites has no other columns.
        String columns = "templates." + TextUtils.join(",", TEMPLATE_COLUMNS);
        // The constant 1 marks every row as a favorite; the left join still yields a row, with
        // null template columns, for a favorite whose template is gone.
        Cursor cursor = db.rawQuery("select " + columns + ",1 from favorites left join templates on templates._id=favorites._id;", null);
        cursor.setNotificationUri(appContext.getContentResolver(), TEMPLATES_URI);
        return cursor;
    }

    public void setFavorite(long id, boolean isFavorite) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (isFavorite) {
            ContentValues values = new ContentValues(1);
            values.put("_id", id);
            // Inserting an id already present conflicts with the primary key;
            // SQLiteDatabase.insert then returns -1 instead of throwing.
            db.insert("favorites", null, values);
        } else {
            db.delete("favorites", ("_id=" + id), null);
        }

        appContext.getContentResolver().notifyChange(TEMPLATES_URI, null);
    }

    public boolean isFavorite(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(*) always yields exactly one row, so moveToFirst always succeeds.
        String query = "select count(*) from favorites where _id = " + id;
        Cursor cursor = db.rawQuery(query, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    /**
     * Day of year of the last refill from the asset, shared by all instances so an empty result
     * triggers at most one refill per day number.
     */
    private static volatile Integer lastRefillDay = null;
    private static final Object sInitLock = new Object();
    public Cursor getSeasonalTemplates() {
        return getSeasonalTemplates(-1);
    }
    private static final Object seasonalLock = new Object();
    /**
     * A positive LimitRandom returns that many rows in random order; zero or less returns every
     * row for today.
     */
    public Cursor getSeasonalTemplates(int LimitRandom) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String columns = TextUtils.join(",", TEMPLATE_COLUMNS);
        String SQL_LIMIT = (LimitRandom > 0)?" order by RANDOM() LIMIT " + LimitRandom:"";
        // The last column is 1 when the template is a favorite and 0 otherwise.
        String sqlTemplate = "select templates."+ columns +",favorites._id is not null from seasonal " +
                "join templates on templates._id=seasonal._id " +
                "left join favorites on templates._id=favorites._id " +
                "where %s" + SQL_LIMIT + ";";

        int today = AppUtils.getDayOfYear(new GregorianCalendar());

        // The second clause catches windows that wrap past year end: a window stored as 341..373,
        // on day 3, fails the first clause but 368 falls inside it.
        String whereString = "( seasonal.start_day <= " + today + " AND seasonal.end_day >= "+today+" )" +
                " OR (seasonal.start_day <= " + (today + 365) + " AND seasonal.end_day >= "+(today+365)+" )";

        String query = String.format(sqlTemplate, whereString);

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() <= 0) { // seasonal table is empty: refill it from the default file
            AppUtils.closeQuietly(cursor);
            synchronized (seasonalLock) {
                // Querying again under the lock lets a thread that waited see another thread's
                // refill instead of refilling again.
                cursor = db.rawQuery(query, null);
                // If the asset has no window covering today, this check stops a reload on every
                // call for the rest of that day.
                if (cursor.getCount() <= 0 && (lastRefillDay == null || lastRefillDay != today)) {
                    AppUtils.closeQuietly(cursor);
                    lastRefillDay = today;
                    refreshSeasonal();
                    cursor = db.rawQuery(query, null);
                }
            }

        }
        cursor.setNotificationUri(appContext.getContentResolver(), TEMPLATES_URI);
        return cursor;
    }

    /**
     * Each id gets a window from today to the day of year of downloadAt; null or empty ids leaves
     * the table empty.
     */
    public void replaceSeasonal(long[] ids, long downloadAt) {
        ArrayList<ContentValues> values = new ArrayList<>(ids == null ? 0 : ids.length);
        if (ids != null) {
            for (long id : ids) {
                values.add(seasonalValues(id, downloadAt));
            }
        }
        synchronized (seasonalLock) {
            replaceSeasonalRows(values);
        }
    }

    public void refreshSeasonal() {
        ArrayList<ContentValues> values = buildDefaultSeasonalRows();
        synchronized (seasonalLock) {
            replaceSeasonalRows(values);
        }
    }

    /**
     * Delete and inserts run in one transaction so readers never see a partly filled table; both
     * callers hold seasonalLock around it.
     */
    private void replaceSeasonalRows(ArrayList<ContentValues> values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("seasonal", null, null);
            if (values != null) {
                Iterator<ContentValues> it = values.iterator();
                while (it.hasNext()) {
                    db.insert("seasonal", null, it.next());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        appContext.getContentResolver().notifyChange(TEMPLATES_URI, null);
    }

    private ContentValues seasonalValues(long id, long downloadAt) {
        GregorianCalendar calendar = new GregorianCalendar();
        // The window starts today, and the same calendar is then moved to downloadAt for the end
        // day.
        int startDay = AppUtils.getDayOfYear(calendar);
        calendar.setTimeInMillis(downloadAt);
        int endDay = AppUtils.getDayOfYear(calendar);
        return buildSeasonalValues(id, startDay, endDay);
    }

    private ContentValues buildSeasonalValues(long id, int startDay, int endDay) {
        ContentValues values = new ContentValues(3);
        values.put("_id", Long.valueOf(id));
        // Maps both days into 1..365, then pushes an end before the start into the next year:
        // start 370 becomes 5, end 0 becomes 365, and start 341 with end 8 gives end 373.
        startDay %= 365;
        if (startDay < 1) {
            startDay += 365;
        }
        endDay %= 365;
        if (endDay < 1) {
            endDay += 365;
        }
        if (endDay < startDay) {
            endDay += 365;
        }
        values.put("start_day", Integer.valueOf(startDay));
        values.put("end_day", Integer.valueOf(endDay));
        return values;
    }

    private ArrayList<ContentValues> buildDefaultSeasonalRows() {
        ArrayList<ContentValues> values = new ArrayList();
        // Each non-empty asset line, after text from "//" on is cut, fills the next slot as a
        // comma-separated list of ids; lines past the eighth filled slot are not read.
        long[][] ids = new long[8][];
        InputStream seasonalFileStream = null;
        InputStreamReader seasonalFileStreamReader = null;
        BufferedReader seasonalFileBuffer = null;
        try {
            seasonalFileStream = appContext.getResources().getAssets().open("seasonal_templates.txt");
            seasonalFileStreamReader = new InputStreamReader(seasonalFileStream);
            seasonalFileBuffer = new BufferedReader(seasonalFileStreamReader);
            String line = null;
            int lineNumber = 0;
            int i = 0;
            while (i < ids.length) {
                line = seasonalFileBuffer.readLine();
                if (line == null) {
                    break;
                }
                lineNumber++;
                try {
                    int offset = line.indexOf("//");
                    if (offset >= 0) {
                        line = line.substring(0, offset);
                    }
                    line = line.trim();
                    if (line.length() > 0) {
                        String[] components = line.split("\\s*,\\s*");
                        if (components.length > 0) {
                            ids[i] = new long[components.length];
                            int j = 0;
                            while (j < components.length) {
                                try {
                                    // Long.decode also accepts hex and octal forms; an id that
                                    // fails to parse is logged and left as 0.
                                    ids[i][j] = Long.decode(components[j]).longValue();
                                } catch (Throwable e) {
                                    Log.e(TAG, "Parse error in default seasonal templates file on line " + lineNumber + ": \"" + line + "\"", e);
                                }
                                j++;
                            }
                            i++;
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Parse error in default seasonal templates file on line " + lineNumber, e);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Default seasonal templates file parse error", e);
        } finally {
            if (seasonalFileBuffer != null) {
                try {
                    seasonalFileBuffer.close();
                } catch (Throwable ignore) {
                }
            }
            if (seasonalFileStreamReader != null) {
                try {
                    seasonalFileStreamReader.close();
                } catch (Throwable ignore) {
                }
            }
            if (seasonalFileStream != null) {
                try {
                    seasonalFileStream.close();
                } catch (Throwable ignore) {
                }
            }
        }

        // Day-of-year boundaries of the seasonal periods
        GregorianCalendar calendar = new GregorianCalendar();
        // Each boundary uses the current year with only month and day replaced.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 7);
        int december7 = AppUtils.getDayOfYear(calendar);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int december1 = AppUtils.getDayOfYear(calendar);
        calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 2);
        int november2 = AppUtils.getDayOfYear(calendar);
        calendar.set(Calendar.MONTH, Calendar.OCTOBER);
        calendar.set(Calendar.DAY_OF_MONTH, 21);
        int october21 = AppUtils.getDayOfYear(calendar);
        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int september1 = AppUtils.getDayOfYear(calendar);
        calendar.set(Calendar.MONTH, Calendar.JUNE);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int june1 = AppUtils.getDayOfYear(calendar);
        calendar.set(Calendar.MONTH, Calendar.MARCH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int march1 = AppUtils.getDayOfYear(calendar);
        calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        int february15 = AppUtils.getDayOfYear(calendar);
        calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 7);
        int february7 = AppUtils.getDayOfYear(calendar);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 8);
        int january8 = AppUtils.getDayOfYear(calendar);

        if (ids[0] != null) {
            for (long id : ids[0]) {
                // Slot 0 templates fill the three gaps between the other slots' windows: from
                // December 1 to just before December 7, just after January 8 to just before
                // February 7, and just after February 15 to just before March 1.
                values.add(buildSeasonalValues(id, december1, december7 - 1));
                values.add(buildSeasonalValues(id, january8 + 1, february7 - 1));
                values.add(buildSeasonalValues(id, february15 + 1, march1 - 1));
            }
        }
        if (ids[7] != null) {
            for (long id : ids[7]) {
                // December 7 to January 8 wraps, so buildSeasonalValues stores an end day above
                // 365.
                values.add(buildSeasonalValues(id, december7, january8));
            }
        }
        if (ids[1] != null) {
            for (long id : ids[1]) {
                values.add(buildSeasonalValues(id, february7, february15));
            }
        }
        if (ids[2] != null) {
            for (long id : ids[2]) {
                values.add(buildSeasonalValues(id, march1, june1 - 1));
            }
        }
        if (ids[4] != null) {
            for (long id : ids[4]) {
                values.add(buildSeasonalValues(id, june1, september1 - 1));
            }
        }
        if (ids[5] != null) {
            for (long id : ids[5]) {
                values.add(buildSeasonalValues(id, september1, october21 - 1));
                // Slot 5 covers two windows, one on each side of the slot 6 window from October 21
                // to November 2.
                values.add(buildSeasonalValues(id, november2 + 1, december1 - 1));
            }
        }
        if (ids[6] != null) {
            for (long id : ids[6]) {
                values.add(buildSeasonalValues(id, october21, november2));
            }
        }
        return values;
    }

    /**
     * Appends where and order to the SQL as given; columns join as "t._id, t.title, ...", and a
     * seventh favorite column is added only when favorites are enabled.
     */
    private Cursor queryTemplates(String where, String order) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String columns = TextUtils.join(", t.", TEMPLATE_COLUMNS);
        final StringBuilder sql = new StringBuilder();
        sql.append("select ").append("t.").append(columns);
        if (AppUtils.isFavoritesEnabled()) {
            sql.append(", ").append("favorites").append("._id").append(" is not null ");
        }
        sql.append(" from ").append("templates").append(" as t");
        if (AppUtils.isFavoritesEnabled()) {
            sql.append(" left join ")
                    .append("favorites").append(" on ")
                    .append("t").append("._id").append("=")
                    .append("favorites").append("._id");
        }
        sql.append(" where ").append(where);
        sql.append(" order by ").append(order);
        sql.append(';');
        Cursor cursor = db.rawQuery(sql.toString(), null);
        cursor.setNotificationUri(appContext.getContentResolver(), TEMPLATES_URI);
        return cursor;
    }

    public Cursor getPopularTemplates() {
        return queryTemplates("popular_pos > 0", "popular_pos");
    }

    public Cursor queryGroups(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // All group columns, ordered by _order.
        return db.query("groups", null, null, null, null, null, "_order");
    }

    public GroupModel[] getGroups() {
        Cursor cursor = queryGroups();
        try {
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                GroupModel[] result = new GroupModel[count];
                int index = 0;
                do {
                    // Reads columns by position 0, 1, 3 and 4 of the groups table, so its column
                    // order, set by db.sql, must match.
                    result[index++] = new GroupModel
                            (
                                    cursor.getInt(0),
                                    cursor.getString(1),
                                    cursor.getInt(3) == 1,
                                    cursor.getInt(4)
                            );
                }
                while (cursor.moveToNext());
                return result;
            }
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        // No groups gives null, not an empty array.
        return null;
    }

    /**
     * Expects getTemplate's column order, not TEMPLATE_COLUMNS. Aspects parse as: empty gives {1},
     * "1,0.75" splits on commas, "1|1.5" splits on pipes, and anything else is one float; commas
     * are checked first.
     */
    private TemplateModel readTemplate(Cursor cursor) {
        long templateId = cursor.getLong(0);
        String title = cursor.getString(1);
        boolean faceDetect = cursor.getShort(2) == 1;
        boolean hasText = cursor.getShort(3) == 1;
        String aspects = cursor.getString(4);
        boolean isAnimated = cursor.getShort(5) == 1;
        int maxPhotos = cursor.getInt(6);

        float[] aspectsArray;

        if (TextUtils.isEmpty(aspects)) {
            aspectsArray = new float[] { 1f };
        } else if (aspects.contains(",")) {
            aspectsArray = AppUtils.parseFloats(aspects.split(","));
        } else if (aspects.contains("|")) {
            aspectsArray = AppUtils.parseFloats(aspects.split("\\|"));
        } else {
            aspectsArray = new float[] { Float.parseFloat(aspects) };
        }

        return new TemplateModel(templateId, title, faceDetect, hasText, maxPhotos, aspectsArray, isAnimated);
    }

    public TemplateModel getTemplate(long templateId) {
        if (templateId < 1) {
            // Ids below 1 are rejected here, while a valid id with no row returns null.
            throw new IllegalArgumentException("template id:" + templateId);
        }

        String[] columns = { "_id", "title", "face_detection", "has_text", "aspects", "is_animated", "max_photos" };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query("templates", columns, "_id="+templateId, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }

            return readTemplate(cursor);
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }
}
