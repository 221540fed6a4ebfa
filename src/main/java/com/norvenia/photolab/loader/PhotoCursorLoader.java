package com.norvenia.photolab.loader;

import android.content.Context;
import android.database.Cursor;

import com.norvenia.photolab.database.TemplateDao;

public class PhotoCursorLoader extends BaseCursorLoader<TemplateDao> {

    public PhotoCursorLoader(Context context, TemplateDao db) {
        super(context, db);
    }

    @Override
    public Cursor query(TemplateDao db) {
        return queryPhotos(db);
    }

    public Cursor queryPhotos(TemplateDao db) {
        return db.queryGroups();
    }
}
