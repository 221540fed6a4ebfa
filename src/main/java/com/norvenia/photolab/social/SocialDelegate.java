/*
 * Defines what a social provider supplies: login state and its view, lifecycle hooks forwarded
 * from the activity, and paged album and photo loading.
 */
package com.norvenia.photolab.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.photolab.social.data.Photo;
import com.norvenia.photolab.social.data.UserInfo;
import com.norvenia.photolab.social.data.ValueHolder;

public interface SocialDelegate {
    void init(FragmentActivity context, SocialListener listener, Bundle savedInstanceState);

    void onPause();

    UserInfo getUserInfo();

    void logout();

    void onResume();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * AlbumsFragment starts a reload only when this is true.
     */
    boolean canLoad();

    PagedResult<Photo> loadPhotos(Album album);

    PagedResult<Photo> loadNextPhotos(ValueHolder next);

    View createView(LayoutInflater inflater);

    /**
     * Returns the page after the given cursor; AlbumListLoader prepends cached albums to its item
     * list, so that list must accept additions.
     */
    PagedResult<Album> loadAlbums(ValueHolder next);

    PagedResult<Album> loadAllAlbums();

    boolean isLoggedOut();

    int getNameResId();

    void saveState(Bundle outState);
}
