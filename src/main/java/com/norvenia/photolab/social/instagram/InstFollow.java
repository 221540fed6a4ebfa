/*
 * Represents a followed user as an album with id <user id>/media/recent, named by
 * InstApi.getDisplayName, profile picture as cover; a missing id throws JSONException.
 */
package com.norvenia.photolab.social.instagram;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class InstFollow extends InstAlbum {

    public static final Parcelable.Creator<InstFollow> CREATOR = new InstFollowCreator();

    public InstFollow(JSONObject data) throws JSONException {
        super(data.getString("id") + "/media/recent", InstApi.getDisplayName(data), data.optString("profile_picture"));
    }

    protected InstFollow(Parcel in) {
        super(in);
    }
}
