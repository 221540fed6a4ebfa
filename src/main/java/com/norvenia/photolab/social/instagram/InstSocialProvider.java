/*
 * Implements SocialDelegate for Instagram: init creates the InstApi every load and login check
 * uses, so it must run first. Login starts from a blank View whose click opens LoginActivity;
 * onActivityResult stores the session and notifies the SocialListener. Album pages list the feed,
 * the user's own media and each followed user, photo pages list only image items, and both
 * continue through an InstPagination held in a ValueHolder. A failed load returns null after
 * logging out on HTTP 400 or showing an error.
 */
package com.norvenia.photolab.social.instagram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.norvenia.photolab.social.SocialDelegate;
import com.norvenia.photolab.social.SocialListener;
import com.norvenia.photolab.social.SocialMainActivity;
import com.norvenia.photolab.social.SocialType;
import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.photolab.social.data.Photo;
import com.norvenia.photolab.social.data.UserInfo;
import com.norvenia.photolab.social.data.ValueHolder;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstSocialProvider implements SocialDelegate {
    FragmentActivity activity;
    private SocialListener callback;
    private InstApi api;
    /**
     * Matched in onActivityResult; InstLoginClickListener starts LoginActivity with it.
     */
    final int requestCode = 876;

    @Override
    public void init(FragmentActivity activity, SocialListener socialListener, Bundle savedState) {
        this.activity = activity;
        this.callback = socialListener;
        api = new InstApi(activity);
        api.setListener(listener);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Only request code 876 is handled. A RESULT_OK intent with an access_token extra is saved,
     * full_name becoming the name; an error extra becomes an Exception. The callback then gets
     * that exception, or null when there is none, such as a cancel without an error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
                String accessToken = data.getStringExtra("access_token");
                String id = data.getStringExtra("id");
                String profile_picture = data.getStringExtra("profile_picture");
                String name = data.getStringExtra("full_name");
                api.saveLogin(accessToken, id, profile_picture, name);
            }
            Exception ex = null;
            if (data != null && data.hasExtra("error")) {
                String msg = data.getStringExtra("error");
                ex = new Exception(msg);
            }
            if (callback != null) callback.onStateChanged(ex);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public View createView(LayoutInflater inflater) {

        View view = new View(inflater.getContext());
        view.setOnClickListener(new InstLoginClickListener(this));
        return view;
    }

    @Override
    public boolean canLoad() {
        return api.isLoggedIn();
    }

    @Override
    public boolean isLoggedOut() {
        return !api.isLoggedIn();
    }

    @Override
    public PagedResult<Album> loadAllAlbums() {
        return loadAlbums((String) null);
    }

    /**
     * The holder must carry the InstPagination set as next on an earlier album page; its next_url
     * is fetched as-is.
     */
    @Override
    public PagedResult<Album> loadAlbums(ValueHolder holder) {
        InstPagination paging = (InstPagination) holder.getValue();
        return loadAlbums(paging.getNextUrl());
    }

    /**
     * A null after means the first page, which starts with the feed album (cover from
     * getFeedPhotoUrl) and the user's own media album; a non-null after is a full next_url that
     * yields only further follows.
     */
    public PagedResult<Album> loadAlbums(String after) {
        PagedResult<Album> result = null;
        try {
            result = new PagedResult<>();
            ArrayList<Album> data = new ArrayList<>();

            if (after == null) {
                // Add feed
                Album feed = new InstAlbum("self/feed", "Feed", api.getFeedPhotoUrl());
                data.add(feed);
                // Add own media
                Album self = new InstAlbum("self/media/recent", api.getName(), api.getProfilePicture());
                data.add(self);
            }
            // Load Follows
            JSONObject resp = after != null ? api.fetchJson(after) : api.getFollows();
            JSONArray follows = resp.optJSONArray("data");
            if (follows != null) {
                for (int i = 0, c = follows.length(); i < c; i++) {
                    JSONObject follow = ((JSONObject) follows.get(i));
                    InstFollow fol = new InstFollow(follow);
                    data.add(fol);
                }
            }
            // next is null when the response offers no next_url.
            InstPagination next = InstPagination.parse(resp.optJSONObject("pagination"));
            result.setNext(next);
            result.setItems(data);
        } catch (Exception e) {
            e.printStackTrace();

            if (!handleAuthError(e)) {
                InstErrorHandler.showError(activity, e);
            }
            result = null;
        }

        return result;
    }

    @Override
    public PagedResult<Photo> loadPhotos(Album album) {
        return loadPhotos(album.getId(), null);
    }

    @Override
    public PagedResult<Photo> loadNextPhotos(ValueHolder holder) {
        return loadPhotos(null, ((InstPagination) holder.getValue()).getNextUrl());
    }

    /**
     * url takes priority when set; otherwise the first page of albumId is requested.
     */
    private PagedResult<Photo> loadPhotos(String albumId, String url) {
        PagedResult<Photo> result = null;
        try {
            result = new PagedResult<>();
            ArrayList<Photo> data = new ArrayList<>();
            JSONObject resp = url != null ? api.fetchJson(url) : api.getPhotos(albumId);
            JSONArray items = resp.optJSONArray("data");
            if (items != null) {
                for (int i = 0, c = items.length(); i < c; i++) {
                    // Non-object entries and media whose type is not image are skipped, so a page
                    // can hold fewer than the 25 items asked for.
                    if (!(items.get(i) instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject picture = ((JSONObject) items.get(i));
                    if (!"image".equals(picture.optString("type"))) {
                        continue;
                    }
                    InstPhoto photo = new InstPhoto(picture);
                    data.add(photo);
                }

                // Items and next are set only when the response has a data array; otherwise the
                // result goes back without them.
                result.setItems(data);
                InstPagination next = InstPagination.parse(resp.optJSONObject("pagination"));
                result.setNext(next);
            }

        } catch (Exception e) {
            e.printStackTrace();

            if (!handleAuthError(e)) {
                InstErrorHandler.showError(activity, e);
            }
            result = null;
        }
        return result;
    }

    /**
     * Only an InstException with error_code 400, raised by download for HTTP 400 or by checkError
     * for meta code 400, counts: it logs out and returns true. If logout throws, false is returned
     * and the caller shows the original error.
     */
    private boolean handleAuthError(Exception e) {
        boolean handled = false;
        try {
            if (e instanceof InstException && ((InstException) e).error_code == HttpURLConnection.HTTP_BAD_REQUEST) {
                logout();
                handled = true;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return handled;
    }

    @Override
    public void logout() {
        api.logout();
        SocialMainActivity.sendStateChanged(activity);
    }

    @Override
    public int getNameResId() {
        return SocialType.INSTAGRAM.getNameResId();
    }

    /**
     * Before init the api is null and an empty UserInfo comes back; afterwards name and picture
     * come from the stored session and may be null.
     */
    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        if (api != null) {
            userInfo.setName(api.getName());
            userInfo.setPictureUrl(api.getProfilePicture());
        }

        return userInfo;
    }

    /**
     * Initialised at construction, before init runs, so it is non-null when init hands it to the
     * api.
     */
    InstLoginListener listener = new InstActivityListener(this);
}
