/*
 * Parcelable trio of local, remote and preview Uris, in which only the local Uri is required.
 */
package com.norvenia.photolab.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.utils.AppUtils;

public class ImageUriPair implements Parcelable {

    public static final String EXTRA = ImageUriPair.class.getName();

    public final Uri localUri;
    public final Uri remoteUri;
    public final Uri previewUri;

    public ImageUriPair(Uri localUri, Uri remoteUri, Uri previewUri) {
        // Rejected when AppUtils.isEmpty reports it empty; the remote and preview Uris may be
        // empty.
        if (AppUtils.isEmpty(localUri)) {
            throw new IllegalArgumentException("Empty local uri!");
        }

        this.localUri = localUri;
        this.remoteUri = remoteUri;
        this.previewUri = previewUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localUri.toString());
        // Empty remote and preview Uris are written as null strings, while the local Uri is always
        // written through toString.
        dest.writeString(AppUtils.isEmpty(remoteUri) ? null : remoteUri.toString());
        dest.writeString(AppUtils.isEmpty(previewUri) ? null : previewUri.toString());
    }

    public ImageUriPair(Parcel parcel) {
        // Read back in write order: the local Uri goes through Uri.parse and the optional ones
        // through AppUtils.parseUri.
        localUri = Uri.parse(parcel.readString());
        remoteUri = AppUtils.parseUri(parcel.readString());
        previewUri = AppUtils.parseUri(parcel.readString());
    }

    public static final Parcelable.Creator<ImageUriPair> CREATOR
            = new ImageUriPairCreator();

    public static final String TAG = AppUtils.getTag(ImageUriPair.class);
}
