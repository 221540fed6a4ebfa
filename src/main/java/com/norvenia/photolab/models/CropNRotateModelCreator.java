/*
 * Rebuilds CropNRotateModel objects from a Parcel by passing the parcel to its Parcel constructor,
 * and allocates typed arrays of the requested size.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

final class CropNRotateModelCreator implements Parcelable.Creator<CropNRotateModel> {

    @Override
    public CropNRotateModel createFromParcel(Parcel source) {
        return new CropNRotateModel(source);
    }

    @Override
    public CropNRotateModel[] newArray(int size) {
        return new CropNRotateModel[size];
    }
}
