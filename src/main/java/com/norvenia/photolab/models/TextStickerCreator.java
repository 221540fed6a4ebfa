/*
 * Rebuilds TextSticker objects from a Parcel through its Parcel constructor, and allocates typed
 * arrays of the requested size.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

final class TextStickerCreator implements Parcelable.Creator<TextSticker> {

    @Override
    public TextSticker createFromParcel(Parcel source) {
        return new TextSticker(source);
    }

    @Override
    public TextSticker[] newArray(int size) {
        return new TextSticker[size];
    }
}
