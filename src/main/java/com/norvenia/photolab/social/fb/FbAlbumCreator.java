/*
 * Rebuilds FbAlbum objects from a Parcel through FbAlbum's Parcel constructor and allocates
 * FbAlbum arrays of the requested size. The Creator methods delegate to the two public helpers.
 */
package com.norvenia.photolab.social.fb;

import android.os.Parcel;
import android.os.Parcelable;

final class FbAlbumCreator implements Parcelable.Creator<FbAlbum> {
    @Override
    public FbAlbum createFromParcel(Parcel source) {
        return createAlbum(source);
    }

    @Override
    public FbAlbum[] newArray(int size) {
        return createAlbumArray(size);
    }

    public FbAlbum createAlbum(Parcel source) {
        return new FbAlbum(source);
    }

    public FbAlbum[] createAlbumArray(int size) {
        return new FbAlbum[size];
    }
}
