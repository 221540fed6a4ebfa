/*
 * Builds a Photo from a Graph API photo JSON object. It first takes the top-level source, size and
 * picture, then refines them from the "images" array while walking it in order. The walk stops at
 * the first image that qualifies as the thumbnail.
 */
package com.norvenia.photolab.social.fb;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.social.data.Photo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbPhoto extends Photo {
    public static final Parcelable.Creator<FbPhoto> CREATOR = new FbPhotoCreator();

    protected FbPhoto() {
        super();
    }

    public FbPhoto(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        // Only "id" is required; a missing name becomes "NoName".
        name = obj.optString("name", "NoName");
        sourceUrl = obj.optString("source");
        height = obj.optInt("height");
        width = obj.optInt("width");
        thumbnailUrl = obj.optString("picture");

        JSONArray array = obj.optJSONArray("images");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // A non-object entry makes getJSONObject throw, which aborts the whole constructor.
            JSONObject imageJson = array.getJSONObject(i);

            if (imageJson != null) {
                // a bigger image becomes the source
                if (imageJson.optInt("height", 0) > height
                        || imageJson.optInt("width", 0) > width) {
                    // For example, starting from a top-level size of 720x480, an entry of 960x640
                    // replaces the source and the size.
                    sourceUrl = imageJson.optString("source");
                    height = imageJson.optInt("height");
                    width = imageJson.optInt("width");
                }
            }

            // the first image with a side of at most 240 becomes the thumbnail
            if (imageJson != null && (imageJson.optInt("height", Integer.MAX_VALUE) <= 240 || imageJson.optInt("width", Integer.MAX_VALUE) <= 240)) {
                // Returning here means entries after the thumbnail are not checked for a larger
                // source. A missing dimension defaults to MAX_VALUE, so that side alone cannot
                // qualify.
                thumbnailUrl = imageJson.optString("source");
                return;
            }
        }
    }

    protected FbPhoto(Parcel in) {
        super(in);
    }
}
