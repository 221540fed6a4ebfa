/*
 * Builds an Album from a Graph API album JSON object. Only "id" is required. The name fills both
 * title and name and defaults to "". A missing cover_photo gives "", which fetchCover treats as
 * having no cover id. Parcel restoration is inherited from Album.
 */
package com.norvenia.photolab.social.fb;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.social.data.Album;

import org.json.JSONException;
import org.json.JSONObject;

public class FbAlbum extends Album {
    public static final Parcelable.Creator<FbAlbum> CREATOR = new FbAlbumCreator();

    public FbAlbum(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        title = name = obj.optString("name", "");
        description = obj.optString("description");
        coverPhotoId = obj.optString("cover_photo");
        photoCount = obj.optInt("count");
    }

    protected FbAlbum(Parcel in) {
        super(in);
    }
}
