/*
 * Builds a promo notification message from a JSON object. parse picks PromoMessageWithTemplates
 * when the object has a "templates" key and the base type otherwise. Each of the five fields comes
 * from a required key, so any missing key throws JSONException.
 */
package com.norvenia.photolab.models.notifications;

import android.net.Uri;

import com.norvenia.photolab.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoMessage {

    public final String etag;
    public final String title;
    public final String text;
    public final String ticker;
    public final Uri uri;

    protected PromoMessage(JSONObject object) throws JSONException {
        etag = object.getString("Etag");
        title = object.getString("title");
        text = object.getString("text");
        ticker = object.getString("ticker");
        uri = AppUtils.parseUri(object.getString("uri"));
    }

    public static PromoMessage parse(JSONObject object) throws JSONException {
        return object.has("templates") ?
                new PromoMessageWithTemplates(object) : new PromoMessage(object);
    }
}
