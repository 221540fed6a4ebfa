/*
 * Parcelable description of a template: id, title, feature flags, a maximum photo count, and at
 * least one aspect ratio.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.utils.AppUtils;

public class TemplateModel implements Parcelable {

    public final long id;
    public final String title;
    public final boolean isFaceDetect;
    public final boolean hasText;
    public final float[] aspectRatios;
    public final boolean isAnimated;
    public final int maxPhotos;

    public TemplateModel(long id, String title, boolean isFaceDetect, boolean hasText, int maxPhotos, float[] aspectRatios, boolean isAnimated) {
        // Checked through AppUtils.assertTrue; a null array throws NullPointerException here. The
        // array is kept as given, not copied.
        AppUtils.assertTrue(aspectRatios.length > 0);
        this.id = id;
        this.title = title;
        this.isFaceDetect = isFaceDetect;
        this.hasText = hasText;
        this.aspectRatios = aspectRatios;
        this.isAnimated = isAnimated;
        this.maxPhotos = maxPhotos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        // Booleans travel as the ints 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(isFaceDetect ? 1 : 0);
        dest.writeInt(hasText ? 1 : 0);
        // maxPhotos comes before aspectRatios here, unlike the constructor's argument order; the
        // reading constructor follows this write order.
        dest.writeInt(maxPhotos);
        dest.writeFloatArray(aspectRatios);
        dest.writeInt(isAnimated ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TemplateModel(Parcel parcel) {
        id = parcel.readLong();
        title = parcel.readString();
        isFaceDetect = parcel.readInt() == 1;
        hasText = parcel.readInt() == 1;
        maxPhotos = parcel.readInt();
        aspectRatios = parcel.createFloatArray();
        isAnimated = parcel.readInt() == 1;

        // Parcelled data gets the same at-least-one-ratio check as the regular constructor.
        AppUtils.assertTrue(aspectRatios.length > 0);
    }

    public static final Parcelable.Creator<TemplateModel> CREATOR
            = new TemplateModelCreator();
}
