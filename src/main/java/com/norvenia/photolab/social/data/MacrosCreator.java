/*
 * Parcel factory for Macros: rebuilds an instance through its Parcel constructor and allocates
 * typed arrays when lists are unparcelled.
 */
package com.norvenia.photolab.social.data;

import android.os.Parcel;
import android.os.Parcelable;

final class MacrosCreator implements Parcelable.Creator<Macros> {
    @Override
    public Macros createFromParcel(Parcel source) {
        return new Macros(source);
    }

    @Override
    public Macros[] newArray(int size) {
        return new Macros[size];
    }
}
