/*
 * Parcelable creator for InstFollow, rebuilding instances through its protected Parcel constructor
 * and allocating typed arrays.
 */
package com.norvenia.photolab.social.instagram;

import android.os.Parcel;
import android.os.Parcelable;

final class InstFollowCreator implements Parcelable.Creator<InstFollow> {

  public InstFollow createFromParcel(Parcel in) {
    return new InstFollow(in);
  }

  public InstFollow[] newArray(int size) {
    return new InstFollow[size];
  }
}
