/*
 * Builds a Photo from an Instagram media object, taking sourceUrl from images.standard_resolution
 * and thumbnailUrl from images.thumbnail, or restores one from a Parcel. Width and height are set
 * to -1 rather than read; a missing images object throws JSONException, and a missing resolution
 * entry makes the following getString call throw NullPointerException.
 */
package com.norvenia.photolab.social.instagram;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.social.data.Photo;

import org.json.JSONException;
import org.json.JSONObject;

public class InstPhoto extends Photo {

    public static final Parcelable.Creator<InstPhoto> CREATOR = new InstPhotoCreator();

    public InstPhoto(JSONObject data) throws JSONException {
        this.id = data.optString("id");
        this.height = -1;
        this.width = -1;

        JSONObject images = data.getJSONObject("images");
        JSONObject standard_resolution = images.optJSONObject("standard_resolution");
        JSONObject thumbnail = images.optJSONObject("thumbnail");
        sourceUrl = standard_resolution.getString("url");
        thumbnailUrl = thumbnail.getString("url");
    }

    protected InstPhoto(Parcel in) {
        super(in);
    }
}
