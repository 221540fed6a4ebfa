/*
 * Restores MainPage constants by reading one int from the Parcel and using it as an index into
 * MainPage.values().
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

final class MainPageCreator implements Parcelable.Creator<MainPage> {

    @Override
    public MainPage createFromParcel(Parcel source) {
        return MainPage.values()[source.readInt()];
    }

    @Override
    public MainPage[] newArray(int size) {
        return new MainPage[size];
    }
}
