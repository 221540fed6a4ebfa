/*
 * Builds an Album from one album object of a VK API response.
 */
package com.norvenia.photolab.social.vk;

import com.norvenia.photolab.social.data.Album;

import org.json.JSONException;
import org.json.JSONObject;

public class VkAlbum extends Album {

    public VkAlbum(JSONObject data) throws JSONException {
        // Only id is required, since getInt throws JSONException when it is missing; the other
        // fields fall back to empty text, null or 0.
        this.id = String.valueOf(data.getInt("id"));
        this.name = data.optString("title");
        this.title = name;
        this.description = data.optString("description", null);
        this.coverUrl = data.optString("thumb_src", null);
        this.photoCount = data.optInt("size");
    }
}
