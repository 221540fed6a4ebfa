/*
 * Rebuilds CropNRotateBase objects from a Parcel by passing the parcel to its Parcel constructor,
 * and allocates typed arrays of the requested size.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

final class CropNRotateBaseCreator implements Parcelable.Creator<CropNRotateBase> {

    @Override
    public CropNRotateBase createFromParcel(Parcel source) {
        return new CropNRotateBase(source);
    }

    @Override
    public CropNRotateBase[] newArray(int size) {
        return new CropNRotateBase[size];
    }
}
