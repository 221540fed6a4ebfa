package com.norvenia.photolab.social;

import android.view.View;

import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.Photo;

/**
 * Callbacks the hosting activity implements; AlbumItemClickListener casts the activity to this
 * type to report a chosen album.
 */
public interface SocialListener {
    void onAlbumSelected(Album album);

    void onPhotoClicked(Photo item, View view);

    void onStateChanged(Exception e);

    boolean isSelected(Photo item);
}
