/*
 * VK implementation of the social delegate: it starts login through a clickable view, pages
 * through the user's albums and photos, and reports the user's name and picture. Each load goes
 * through VkApi, turns the items into VkAlbum or VkPhoto objects and attaches a VkPage built from
 * the reply as the next-page marker; callers pass that marker back in a ValueHolder to continue.
 * On failure a load returns null after either logging out on error code 5 or sending an error
 * message. init must run first, since it sets the activity, listener and api.
 */
package com.norvenia.photolab.social.vk;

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
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkSocialProvider implements SocialDelegate {
    /**
     * Page sizes sent as count for album and photo requests.
     */
    static final int ALBUMS_COUNT = 30;
    static final int PHOTOS_COUNT = 60;

    FragmentActivity activity;
    private SocialListener callback;
    private VkApi api;
    /**
     * Request code for VkLoginActivity; results carrying any other code are ignored.
     */
    final int requestCode = 877;

    @Override
    public void init(FragmentActivity activity, SocialListener socialListener, Bundle savedState) {
        this.activity = activity;
        this.callback = socialListener;
        api = new VkApi(activity);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // A successful result must carry access_token; user_id is stored alongside it, or null
            // if it is missing.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
                api.saveLogin(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
            }
            Exception ex = null;
            // An "error" extra becomes an Exception for the listener; without one the listener
            // gets null, also on a plain cancel.
            if (data != null && data.hasExtra("error")) {
                ex = new Exception(data.getStringExtra("error"));
            }
            // The listener hears about every result with this request code, success or not.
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
        // A bare View whose click starts the VK login screen.
        View view = new View(inflater.getContext());
        view.setOnClickListener(new VkLoginClickListener(this));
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
        return loadAlbums(0);
    }

    @Override
    public PagedResult<Album> loadAlbums(ValueHolder holder) {
        // holder must contain the VkPage from the previous album load; any other value fails the
        // cast.
        return loadAlbums(((VkPage) holder.getValue()).offset);
    }

    private PagedResult<Album> loadAlbums(int offset) {
        try {
            return parseAlbums(api.getAlbums(offset, ALBUMS_COUNT), offset);
        } catch (Exception e) {
            e.printStackTrace();
            // Error code 5 logs out instead of showing a message; other errors are shown unless
            // the activity is gone.
            if (!handleAuthError(e)) {
                showError(e);
            }
            return null;
        }
    }

    static PagedResult<Album> parseAlbums(JSONObject response, int offset) throws JSONException {
        PagedResult<Album> result = new PagedResult<>();
        ArrayList<Album> data = new ArrayList<>();
        JSONArray items = response.getJSONArray("items");
        // Each item becomes a VkAlbum; an empty items array gives an empty list, which still gets
        // a next marker.
        for (int i = 0, c = items.length(); i < c; i++) {
            data.add(new VkAlbum(items.getJSONObject(i)));
        }
        result.setItems(data);
        // With offset 0 and 30 items, VkPage.parse receives the reply, 0 and 30 to build the
        // marker; the album id is null for album pages.
        result.setNext(VkPage.parse(response, null, offset, items.length()));
        return result;
    }

    @Override
    public PagedResult<Photo> loadPhotos(Album album) {
        return loadPhotos(album.getId(), 0);
    }

    @Override
    public PagedResult<Photo> loadNextPhotos(ValueHolder holder) {
        // The marker remembers its album id, so the next photo page continues in the same album.
        VkPage page = (VkPage) holder.getValue();
        return loadPhotos(page.albumId, page.offset);
    }

    private PagedResult<Photo> loadPhotos(String albumId, int offset) {
        try {
            return parsePhotos(api.getPhotos(albumId, offset, PHOTOS_COUNT), albumId, offset);
        } catch (Exception e) {
            e.printStackTrace();
            if (!handleAuthError(e)) {
                showError(e);
            }
            return null;
        }
    }

    static PagedResult<Photo> parsePhotos(JSONObject response, String albumId, int offset) throws JSONException {
        PagedResult<Photo> result = new PagedResult<>();
        ArrayList<Photo> data = new ArrayList<>();
        JSONArray items = response.getJSONArray("items");
        for (int i = 0, c = items.length(); i < c; i++) {
            data.add(new VkPhoto(items.getJSONObject(i)));
        }
        result.setItems(data);
        // Same paging as for albums, except that the album id is kept in the marker.
        result.setNext(VkPage.parse(response, albumId, offset, items.length()));
        return result;
    }

    private boolean handleAuthError(Exception e) {
        // Only VkException with error code 5 leads to logout, which clears the token and
        // broadcasts the state change.
        if (e instanceof VkException && ((VkException) e).error_code == 5) {
            logout();
            return true;
        }
        return false;
    }

    private void showError(Exception ex) {
        // No message is sent once the activity is finishing or destroyed.
        if (AppUtils.isFinishingOrDestroyed(activity))
            return;
        // VkException shows the server's text, IOException the no-connection string, and anything
        // else the generic string with the exception message.
        if (ex instanceof VkException) {
            SocialMainActivity.sendError(activity, ex.getMessage(), false);
        } else if (ex instanceof IOException) {
            SocialMainActivity.sendError(activity, activity.getString(R.string.no_connection), false);
        } else {
            SocialMainActivity.sendError(activity, activity.getString(R.string.error_unknown, ex.getMessage()), false);
        }
    }

    @Override
    public void logout() {
        api.logout();
        // sendStateChanged lets SocialMainActivity react after the login is cleared.
        SocialMainActivity.sendStateChanged(activity);
    }

    @Override
    public int getNameResId() {
        return SocialType.VK.getNameResId();
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject user = api.getUser();
            // trim removes the separating space when a name part is empty; "Ann" and "" give
            // "Ann".
            userInfo.setName((user.optString("first_name") + " " + user.optString("last_name")).trim());
            // A missing photo_200 yields null, not an empty string.
            userInfo.setPictureUrl(user.optString("photo_200", null));
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are returned inside UserInfo instead of being thrown.
            userInfo.setError(e);
        }
        return userInfo;
    }
}
