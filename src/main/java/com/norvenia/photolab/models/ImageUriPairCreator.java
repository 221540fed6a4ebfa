/*
 * Rebuilds ImageUriPair objects from a Parcel through its Parcel constructor, and allocates typed
 * arrays of the requested size.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageUriPairCreator implements Parcelable.Creator<ImageUriPair> {

    @Override
    public ImageUriPair createFromParcel(Parcel source) {
        return new ImageUriPair(source);
    }

    @Override
    public ImageUriPair[] newArray(int size) {
        return new ImageUriPair[size];
    }
}
