/*
 * Pairs a SocialType with an optional Album so the pair can travel in a Parcel. writeToParcel
 * writes the type's ordinal, then a one-element boolean array that says whether an album follows,
 * then the album itself. Macros(Parcel) reads these back in the same order.
 */
package com.norvenia.photolab.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.social.SocialType;

public class Macros implements Parcelable {
    private SocialType socialType;
    private Album album;

    public Macros(SocialType socialType) {
        this.socialType = socialType;
    }

    public SocialType getSocialType() {
        return socialType;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    Macros(Parcel in) {
        // Decoding goes by ordinal, so reordering or inserting SocialType constants changes which
        // type a written ordinal maps to.
        socialType = SocialType.values()[in.readInt()];
        boolean[] flags = in.createBooleanArray();
        // When flags[0] is false, no album data was written, so reading an album here would
        // consume whatever follows in the parcel.
        if(flags[0]) {
            album = Album.CREATOR.createFromParcel(in);
        }
    }

    public static final Creator<Macros> CREATOR = new MacrosCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(socialType.ordinal());
        dest.writeBooleanArray(new boolean[]{album != null});
        if(album != null) {
            album.writeToParcel(dest, flags);
        }
    }
}
