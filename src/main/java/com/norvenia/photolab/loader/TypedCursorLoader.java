/*
 * Cursor loader whose query is chosen by the int type given at construction. BaseCursorLoader
 * handles the background load and the cursor lifecycle.
 */
package com.norvenia.photolab.loader;

import android.content.Context;
import android.database.Cursor;

import com.norvenia.photolab.database.TemplateDao;

public class TypedCursorLoader extends BaseCursorLoader<TemplateDao> {

    private final int type;

    public TypedCursorLoader(Context context, TemplateDao db, int type) {
        super(context, db);
        this.type = type;
    }

    @Override
    public Cursor query(TemplateDao db) {
        return queryByType(db);
    }

    public Cursor queryByType(TemplateDao db) {
        Cursor cursor;
        // The codes 10001, 10002 and 10003 each call their own DAO query. Any other value, such as
        // 7, falls to the default and fetches the templates of group 7.
        switch (type) {
            case 10001:
                cursor = db.getPopularTemplates();
                break;
            case 10002:
                cursor = db.getFavorites();
                break;
            case 10003:
                cursor = db.getSeasonalTemplates();
                break;
            default:
                // any other value is treated as a group id
                cursor = db.getTemplatesByGroup(type);
        }
        return cursor;
    }
}
