/*
 * Rebuilds Album objects from a Parcel through Album's Parcel constructor and allocates Album
 * arrays of the requested size. The Creator methods delegate to the two public helpers.
 */
package com.norvenia.photolab.social.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AlbumCreator implements Parcelable.Creator<Album> {
    @Override
    public Album createFromParcel(Parcel source) {
        return createAlbum(source);
    }

    @Override
    public Album[] newArray(int size) {
        return createAlbumArray(size);
    }

    public Album createAlbum(Parcel source) {
        return new Album(source);
    }

    public Album[] createAlbumArray(int size) {
        return new Album[size];
    }
}
