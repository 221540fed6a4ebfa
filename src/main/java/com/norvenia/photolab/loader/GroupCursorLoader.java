/*
 * Cursor loader that lists the groups of the TemplateDao it was given. It relies on
 * BaseCursorLoader for background loading, change observation and closing.
 */
package com.norvenia.photolab.loader;

import android.content.Context;
import android.database.Cursor;

import com.norvenia.photolab.database.TemplateDao;

public class GroupCursorLoader extends BaseCursorLoader<TemplateDao> {

    public GroupCursorLoader(Context context, TemplateDao db) {
        super(context, db);
    }

    @Override
    public Cursor query(TemplateDao db) {
        return queryGroups(db);
    }

    public Cursor queryGroups(TemplateDao db) {
        return db.queryGroups();
    }
}
