/*
 * Parcelable creator for InstPhoto, rebuilding instances through the protected Parcel constructor
 * and allocating typed arrays.
 */
package com.norvenia.photolab.social.instagram;

import android.os.Parcel;
import android.os.Parcelable;

final class InstPhotoCreator implements Parcelable.Creator<InstPhoto> {

  public InstPhoto createFromParcel(Parcel in) {
    return new InstPhoto(in);
  }

  public InstPhoto[] newArray(int size) {
    return new InstPhoto[size];
  }
}
