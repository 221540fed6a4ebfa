/*
 * Parses a Graph API album list into FbAlbum objects and stores them, with the next-page request,
 * in the caller's PagedResult. Albums with a zero photo count are dropped. For each album that is
 * kept, the owner fetches its cover with a blocking request before the next entry is parsed. When
 * the response has no graph object but has an error, the error is shown through FbErrorHandler,
 * and the result's items stay null.
 */
package com.norvenia.photolab.social.fb;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.PagedResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AlbumsCallback implements Request.Callback {
    final FbSocialProvider owner;
    final PagedResult result;

    AlbumsCallback(FbSocialProvider owner, PagedResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onCompleted(Response response) {
        GraphObject obj = response.getGraphObject();
        FacebookRequestError error = response.getError();

        if (obj != null) {
            ArrayList<Album> albums = new ArrayList<Album>();

            JSONArray data = (JSONArray) obj.getProperty("data");
            for (int index = 0; index < data.length(); index++) {
                // Entries that are not JSON objects are skipped.
                JSONObject albumJson = data.optJSONObject(index);
                if (albumJson == null) {
                    continue;
                }

                try {
                    // A JSONException, for example from a missing id, skips only this entry.
                    FbAlbum album = new FbAlbum(albumJson);
                    if (album.getPhotoCount() != 0) {
                        albums.add(album);
                        // This call blocks, so loading a page of N kept albums performs N extra
                        // requests.
                        owner.fetchCover(album);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            result.setItems(albums);
            // On the last page the SDK returns null here, and setNext then leaves next unset.
            result.setNext(response.getRequestForPagedResults(Response.PagingDirection.NEXT));
        } else if (error != null) {
            FbErrorHandler.showError(owner.activity, error);
        }
    }
}
