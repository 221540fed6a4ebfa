/*
 * Support-library loader that runs the subclass's query with the constructor argument on a
 * background thread. It registers a ForceLoadContentObserver on each cursor, so content changes
 * trigger a reload. It owns the current cursor: any cursor that is replaced, cancelled or held at
 * reset is unregistered and closed.
 */
package com.norvenia.photolab.loader;

import android.content.Context;
import android.database.Cursor;

public abstract class BaseCursorLoader<T> extends android.support.v4.content.AsyncTaskLoader<Cursor> {

    protected Cursor cursor;
    protected final T argument;
    protected final ForceLoadContentObserver observer;

    public BaseCursorLoader(Context context, T arg) {
        super(context);
        argument = arg;
        observer = new ForceLoadContentObserver();
    }

    public abstract Cursor query(final T arg);

    public Cursor loadCursor() {
        Cursor cursor = query(argument);
        // Forces the query to run here, off the main thread.
        cursor.getCount();
        registerObserver(cursor);
        return cursor;
    }

    void registerObserver(final Cursor cursor) {
        cursor.registerContentObserver(observer);
    }

    public void deliverCursor(Cursor newCursor) {
        // After a reset nobody will take the cursor, so it is closed at once.
        if (isReset()) {
            if (newCursor != null) {
                newCursor.unregisterContentObserver(observer);
                newCursor.close();
            }
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        // The new cursor is handed over before the old one is closed, so the client never holds a
        // closed cursor.
        if (isStarted())
            super.deliverResult(newCursor);

        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.unregisterContentObserver(observer);
            oldCursor.close();
        }
    }

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    @Override
    public void deliverResult(Cursor cursor) {
        deliverCursor(cursor);
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null)
            deliverCursor(cursor);
        // Reloads when the content changed or nothing has been loaded yet; a held cursor is
        // redelivered first.
        if (takeContentChanged() || cursor == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        closeCursor(cursor);
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.unregisterContentObserver(observer);
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.unregisterContentObserver(observer);
            cursor.close();
        }
        cursor = null;
    }
}
