/*
 * Rebuilds TransformData objects from a Parcel through its Parcel constructor, and allocates typed
 * arrays of the requested size.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

final class TransformDataCreator implements Parcelable.Creator<TransformData> {

    @Override
    public TransformData createFromParcel(Parcel source) {
        return new TransformData(source);
    }

    @Override
    public TransformData[] newArray(int size) {
        return new TransformData[size];
    }
}
