/*
 * Parses a Graph API photo list into FbPhoto objects and stores them, with the next-page request,
 * in the caller's PagedResult. Entries that are not objects or that fail to parse are skipped one
 * by one. When there is no graph object, an error is shown through FbErrorHandler.
 */
package com.norvenia.photolab.social.fb;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.photolab.social.data.Photo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class PhotosCallback implements Request.Callback {
    final FbSocialProvider owner;
    final PagedResult result;

    PhotosCallback(FbSocialProvider owner, PagedResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onCompleted(Response response) {
        // Built before the null check but stored only on success, so after an error result.items
        // stays null instead of being an empty list.
        ArrayList<Photo> photos = new ArrayList<Photo>();
        GraphObject obj = response.getGraphObject();
        FacebookRequestError error = response.getError();
        if (obj != null) {
            JSONArray data = (JSONArray) obj.getProperty("data");
            for (int index = 0; index < data.length(); index++) {
                JSONObject photoJson = data.optJSONObject(index);
                if (photoJson == null) {
                    continue;
                }
                try {
                    FbPhoto photo = new FbPhoto(photoJson);
                    photos.add(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.setItems(photos);
            // On the last page the SDK returns null, and setNext then leaves next unset.
            result.setNext(response.getRequestForPagedResults(Response.PagingDirection.NEXT));
        } else if (error != null) {
            FbErrorHandler.showError(owner.activity, error);
        }
    }
}
