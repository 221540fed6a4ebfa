/*
 * Rebuilds FbPhoto objects from a Parcel through FbPhoto's Parcel constructor and allocates
 * FbPhoto arrays of the requested size. The Creator methods delegate to the two public helpers.
 */
package com.norvenia.photolab.social.fb;

import android.os.Parcel;
import android.os.Parcelable;

final class FbPhotoCreator implements Parcelable.Creator<FbPhoto> {
    @Override
    public FbPhoto createFromParcel(Parcel source) {
        return createPhoto(source);
    }

    @Override
    public FbPhoto[] newArray(int size) {
        return createPhotoArray(size);
    }

    public FbPhoto createPhoto(Parcel source) {
        return new FbPhoto(source);
    }

    public FbPhoto[] createPhotoArray(int size) {
        return new FbPhoto[size];
    }
}
