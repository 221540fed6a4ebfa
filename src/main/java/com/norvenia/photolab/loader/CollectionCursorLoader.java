/*
 * Cursor loader whose query returns the recent entries of the RecentCache given at construction.
 * Background loading, change observation and cursor closing come from BaseCursorLoader.
 */
package com.norvenia.photolab.loader;

import android.content.Context;
import android.database.Cursor;

import com.norvenia.photolab.database.RecentCache;

public class CollectionCursorLoader extends BaseCursorLoader<RecentCache> {

    public CollectionCursorLoader(Context context, RecentCache db) {
        super(context, db);
    }

    @Override
    public Cursor query(RecentCache db) {
        return queryCollection(db);
    }

    public Cursor queryCollection(RecentCache db) {
        return argument.queryRecent();
    }
}
