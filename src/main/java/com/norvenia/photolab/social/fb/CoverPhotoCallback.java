/*
 * Handles the response to a request for an album's cover photo by its id. It parses the photo as
 * an FbPhoto and sets the album's cover URL to that photo's thumbnail. Parse failures and request
 * errors are only printed, and in those cases the cover URL stays as it was.
 */
package com.norvenia.photolab.social.fb;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.norvenia.photolab.social.data.Album;

import org.json.JSONObject;

class CoverPhotoCallback implements Request.Callback {
    final FbSocialProvider owner;
    final Album album;

    CoverPhotoCallback(FbSocialProvider owner, Album album) {
        this.owner = owner;
        this.album = album;
    }

    @Override
    public void onCompleted(Response response) {
        GraphObject obj = response.getGraphObject();
        FacebookRequestError error = response.getError();
        if (obj != null) {
            // The whole response body is the photo itself, not a list under "data".
            JSONObject photoJson = obj.getInnerJSONObject();
            if (photoJson != null) {
                try {
                    FbPhoto photo = new FbPhoto(photoJson);
                    album.setCoverUrl(photo.getThumbnailUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (error != null && error.getException() != null) {
            error.getException().printStackTrace();
        }
    }
}
