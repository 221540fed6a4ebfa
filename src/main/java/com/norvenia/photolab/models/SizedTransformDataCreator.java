/*
 * Rebuilds SizedTransformData objects from a Parcel through its Parcel constructor, and allocates
 * typed arrays of the requested size for the Parcelable framework.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SizedTransformDataCreator implements Parcelable.Creator<SizedTransformData> {

    @Override
    public SizedTransformData createFromParcel(Parcel source) {
        return new SizedTransformData(source);
    }

    @Override
    public SizedTransformData[] newArray(int size) {
        return new SizedTransformData[size];
    }
}
