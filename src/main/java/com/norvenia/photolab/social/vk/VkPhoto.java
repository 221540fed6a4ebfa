/*
 * Builds a Photo from a VK photo object, picking its image URLs from the photo_* size keys.
 */
package com.norvenia.photolab.social.vk;

import com.norvenia.photolab.social.data.Photo;

import org.json.JSONException;
import org.json.JSONObject;

public class VkPhoto extends Photo {

    private static final String[] SOURCE_SIZES = {"photo_2560", "photo_1280", "photo_807", "photo_604", "photo_130", "photo_75"};
    private static final String[] THUMBNAIL_SIZES = {"photo_130", "photo_604", "photo_75"};

    public VkPhoto(JSONObject data) throws JSONException {
        this.id = String.valueOf(data.getLong("id"));
        this.name = data.optString("text");
        // -1 marks a missing dimension.
        this.width = data.optInt("width", -1);
        this.height = data.optInt("height", -1);
        // Source takes the largest size present; the thumbnail prefers photo_130, then photo_604,
        // then photo_75, so an object with only photo_807 gets a source but a null thumbnail.
        sourceUrl = firstOf(data, SOURCE_SIZES);
        thumbnailUrl = firstOf(data, THUMBNAIL_SIZES);
        // A photo with none of the size keys is rejected rather than built without a source.
        if (sourceUrl == null) {
            throw new JSONException("No photo_* size in photo " + id);
        }
    }

    private static String firstOf(JSONObject data, String[] keys) {
        for (String key : keys) {
            if (data.optString(key, null) != null) {
                return data.optString(key);
            }
        }
        return null;
    }
}
