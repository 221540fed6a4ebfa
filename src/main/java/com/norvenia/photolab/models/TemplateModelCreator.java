/*
 * Rebuilds TemplateModel objects from a Parcel through its Parcel constructor, and allocates typed
 * arrays of the requested size.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

final class TemplateModelCreator implements Parcelable.Creator<TemplateModel> {

    @Override
    public TemplateModel createFromParcel(Parcel source) {
        return new TemplateModel(source);
    }

    @Override
    public TemplateModel[] newArray(int size) {
        return new TemplateModel[size];
    }
}
