/*
 * Builds an Album from an id, a name (used as both name and title) and a cover URL, or restores
 * one from a Parcel; InstApi.getPhotos puts the id after users/.
 */
package com.norvenia.photolab.social.instagram;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.social.data.Album;

public class InstAlbum extends Album {

    public static final Parcelable.Creator<InstAlbum> CREATOR = new InstAlbumCreator();

    public InstAlbum(String id, String name, String coverUrl) {
        super();
        this.id = id;
        this.name = name;
        this.title = name;
        this.coverUrl = coverUrl;
        this.photoCount = -1;
    }

    protected InstAlbum(Parcel in) {
        super(in);
    }
}
