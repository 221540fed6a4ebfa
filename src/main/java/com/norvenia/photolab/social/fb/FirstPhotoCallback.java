/*
 * Sets an album's cover URL from the first photo of a one-item photo listing. FbSocialProvider
 * uses this when the album has no cover photo id. A missing graph object, an empty or absent data
 * array, or an entry that cannot be parsed leaves the cover unchanged. Errors are only printed and
 * are not shown to the user.
 */
package com.norvenia.photolab.social.fb;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.norvenia.photolab.social.data.Album;

import org.json.JSONArray;
import org.json.JSONObject;

class FirstPhotoCallback implements Request.Callback {
    final FbSocialProvider owner;
    final Album album;

    FirstPhotoCallback(FbSocialProvider owner, Album album) {
        this.owner = owner;
        this.album = album;
    }

    @Override
    public void onCompleted(Response response) {
        GraphObject obj = response.getGraphObject();
        if (obj == null) {
            return;
        }
        // Unlike AlbumsCallback and PhotosCallback, this checks that "data" exists before using
        // it.
        JSONArray data = (JSONArray) obj.getProperty("data");
        if (data != null && data.length() > 0) {
            try {
                JSONObject photoJson = data.optJSONObject(0);
                if (photoJson != null) {
                    FbPhoto photo = new FbPhoto(photoJson);
                    album.setCoverUrl(photo.getThumbnailUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
