/*
 * Adds template ids to a promo message, read from the "templates" JSON array after the base fields
 * are parsed; an entry that can't be read as a long throws JSONException.
 */
package com.norvenia.photolab.models.notifications;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoMessageWithTemplates extends PromoMessage {

    public final long[] templates;

    PromoMessageWithTemplates(JSONObject object) throws JSONException {
        super(object);
        JSONArray res = object.getJSONArray("templates");
        final int size = res.length();
        templates = new long[size];
        for (int i = 0; i < size; i++) {
            templates[i] = res.getLong(i);
        }
    }
}
