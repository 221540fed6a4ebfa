/*
 * Keeps recently used images in a "recent" SQLite table. Each row holds a local uri in _id, a
 * preview url in uri, an optional file uri in file, an is_hidden flag and a date. Writers insert
 * or replace, hide or unhide, relink to a file, or delete rows, and most of them notify
 * CONTENT_URI so that cursors from queryRecent, which watch that uri, learn of changes.
 * queryRecent also purges rows older than one day before reading. Lookups and hide calls match
 * file-scheme uris on the file column and all other uris on _id.
 */
package com.norvenia.photolab.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapDiskCache;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RecentCache implements Closeable {
    private static final String TAG = AppUtils.getTag(RecentCache.class);
    /**
     * Cursors returned by queryRecent register this uri, so the notifyChange calls below reach
     * their observers.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.norvenia.photolab/recent");
    private final DatabaseHelper database;
    private final Context context;

    public RecentCache(Context context) {
        // Keeps the application context, so holding this cache does not retain an activity.
        this.context = context.getApplicationContext();
        database = DatabaseHelper.getInstance(context);
    }

    /**
     * SQLite's date('now','-1 day') gives yesterday's bare date in UTC. Compared as text, a stored
     * 'yyyy-MM-dd HH:mm:ss' value from yesterday sorts after that date and is kept, while anything
     * from before yesterday is expired.
     */
    private static String expiredClause(){
        return "date < date('now','-1 day')";
    }

    public Cursor queryRecent(){
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        //1 day ago
        sqLiteDatabase.delete("recent", expiredClause(), null);
        // Hidden rows stay stored, so findUri and setHidden still reach them, but they are left
        // out here; the newest rows come first.
        Cursor cursor = sqLiteDatabase.query("recent", null, "NOT(is_hidden)", null, null, null, "date DESC");
        cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
        return cursor;
    }

    /**
     * Inserts or replaces the row keyed by uri and always makes it visible. preview must pass
     * URLUtil.isValidUrl, or IllegalArgumentException is thrown before the database is touched.
     * file is stored only when it is not empty.
     */
    public void put(Uri uri, Uri preview, Uri file){
        if(!URLUtil.isValidUrl(preview.toString())) {
            throw new IllegalArgumentException("'" + preview + "' is not a valid uri");
        }
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        final ContentValues values = new ContentValues(3);
        values.put("_id", uri.toString());
        values.put("uri", preview.toString());
        if (!AppUtils.isEmpty(file)) {
            values.put("file", file.toString());
        }
        values.put("is_hidden", 0);
        // CONFLICT_REPLACE deletes the clashing row and inserts a new one, so columns not given
        // here take what the table defines for a fresh row, not the old row's values.
        sqLiteDatabase.insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /**
     * Bulk insert in one transaction, with no url check. Each item's localUri becomes both _id and
     * file, and its previewUri becomes uri. Any exception is printed and the transaction ends
     * without being marked successful, so the whole batch rolls back.
     */
    public static void putAll(Context context, ArrayList<ImageUriPair> items){
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            for (ImageUriPair item : items) {
                final Uri uri = item.localUri;
                final Uri preview = item.previewUri;
                final ContentValues values = new ContentValues(2);
                values.put("_id", uri.toString());
                values.put("uri", preview.toString());
                if (!AppUtils.isEmpty(uri)) {
                    values.put("file", uri.toString());
                }
                sqLiteDatabase.insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            context.getContentResolver().notifyChange(CONTENT_URI, null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns the stored preview url for a local uri, or null when no row matches or any error
     * occurs. For example, a content uri is looked up by _id and a file uri by the file column.
     * Hidden rows are included.
     */
    public Uri findUri(Uri file){
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        try {
            String where = null;
            if("file".equals(file.getScheme())) {
                where = "file=?";
            } else {
                where = "_id=?";
            }
            // Ordering by newest date picks the latest row when several share the same file value.
            cursor = sqLiteDatabase.query("recent", new String[]{"uri"}, where, new String[]{file.toString()}, null, null, "date desc");
            if(cursor.moveToFirst()){
                return AppUtils.parseUri(cursor.getString(0));
            }else {
                return null;
            }
        } catch (Throwable e){
            return null;
        } finally {
            // Runs on both return paths and after errors, so the cursor is closed in every case.
            AppUtils.closeQuietly(cursor);
        }
    }

    /**
     * Marks matching rows hidden, so queryRecent omits them while the data stays.
     */
    public void hide(Uri file){
        setHidden(file, true);
    }

    public void unhide(Uri file){
        setHidden(file, false);
    }

    /**
     * Hiding only flips the flag. Unhiding also stamps date with the current GMT time, so the item
     * moves to the top of queryRecent and counts as fresh for expiry. Errors are printed and
     * swallowed.
     */
    private void setHidden(Uri file, boolean hidden){
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        try {
            String where = null;
            if("file".equals(file.getScheme())) {
                where = "file=?";
            } else {
                where = "_id=?";
            }
            ContentValues values = new ContentValues(1);
            values.put("is_hidden", hidden ? 1 : 0);
            if(!hidden) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // GMT matches SQLite's date('now'), which is UTC, so the stored text compares
                // correctly in expiredClause.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                values.put("date", sdf.format(new Date()));
            }
            int affected = sqLiteDatabase.update("recent", values, where, new String[]{file.toString()});
            // Observers are notified only when at least one row actually changed.
            if(affected > 0)
                context.getContentResolver().notifyChange(CONTENT_URI, null);
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so closing this object leaves the shared DatabaseHelper untouched.
     */
    @Override
    public void close() {
    }

    /**
     * Inserts a hidden row linking a local file to a remote url, without setting _id and without
     * notifying observers, since queryRecent would not show the row anyway.
     */
    public void putHidden(Uri file, Uri remote) {
        if (!URLUtil.isValidUrl(remote.toString())) {
            final String remoteString = remote.toString();
            // Long invalid input is cut for the message: a 250-character string shows only its
            // first 100 characters followed by "...".
            final String uri = remoteString.length() > 100 ? remoteString.substring(0, 100) + "..." : remoteString;
            throw new IllegalArgumentException("'" + uri + "' is not a valid uri");
        }
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        final ContentValues values = new ContentValues(3);
        values.put("uri", remote.toString());
        values.put("file", file.toString());
        values.put("is_hidden", 1);
        final long insertId = sqLiteDatabase.insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // insertId is the new row id, or -1 if the insert failed.
        Log.i(TAG, "item " + insertId + "added");
    }

    /**
     * Stores uri itself as the file value only when it has the file scheme; otherwise no file is
     * recorded. Failures are logged rather than thrown.
     */
    public void putWithFile(Uri uri, Uri preview) {
        putQuietly(uri, preview, "file".equals(uri.getScheme()) ? uri : null);
    }

    /**
     * Same as put, except that any exception, including one for an invalid preview url, is logged
     * as a warning and dropped.
     */
    public void putQuietly(Uri uri, Uri preview, Uri file) {
        try {
            put(uri, preview, file);
        } catch (Throwable tr){
            Log.w(TAG, "recent.put", tr);
        }
    }

    /**
     * Finds rows whose uri column equals remoteUri and re-keys them: _id becomes previewUri, file
     * is set and the row is made visible again. Both remoteUri and file must pass
     * URLUtil.isValidUrl, or IllegalArgumentException is thrown before any write. Observers are
     * notified even when no row matched.
     */
    public void updateFile(Uri previewUri, Uri remoteUri, Uri file) {
        if (!URLUtil.isValidUrl(remoteUri.toString())) {
            throw new IllegalArgumentException("'" + remoteUri + "' is not a valid uri");
        }
        if (!URLUtil.isValidUrl(file.toString())) {
            throw new IllegalArgumentException("'" + file + "' is not a valid uri");
        }
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        final ContentValues values = new ContentValues(3);
        values.put("_id", previewUri.toString());
        values.put("file", file.toString());
        values.put("is_hidden", 0);
        final String where = "uri=?";
        int k = sqLiteDatabase.update("recent", values, where, new String[]{remoteUri.toString()});
        Log.i(TAG, "k" + k);
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /**
     * Removes every row whose uri column equals remote. Only when something was removed are
     * observers notified and the remote's bitmap evicted from the disk cache, so an unknown url
     * leaves both untouched. An invalid url throws before anything is deleted.
     */
    public void delete(Uri remote) {
        if (!URLUtil.isValidUrl(remote.toString())) {
            throw new IllegalArgumentException("'" + remote + "' is not a valid remote url!");
        }
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        final String url = remote.toString();
        final String where = "uri=?";
        int rowsDeleted = sqLiteDatabase.delete("recent", where, new String[]{url});
        if (rowsDeleted > 0) {
            Log.i(TAG, "delete: " + url);
            context.getContentResolver().notifyChange(CONTENT_URI, null);
            BitmapDiskCache.evict(context, remote);
        } else {
            Log.i(TAG, "nothing to delete: " + url);
        }
    }
}
