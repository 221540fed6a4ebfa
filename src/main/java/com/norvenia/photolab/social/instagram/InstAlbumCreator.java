/*
 * Parcelable creator for InstAlbum, rebuilding instances through the protected Parcel constructor
 * and allocating typed arrays.
 */
package com.norvenia.photolab.social.instagram;

import android.os.Parcel;
import android.os.Parcelable;

final class InstAlbumCreator implements Parcelable.Creator<InstAlbum> {

  public InstAlbum createFromParcel(Parcel in) {
    return new InstAlbum(in);
  }

  public InstAlbum[] newArray(int size) {
    return new InstAlbum[size];
  }
}
