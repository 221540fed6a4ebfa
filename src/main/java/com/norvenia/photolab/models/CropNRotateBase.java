/*
 * Parcelable holder of an optional rotation, an optional crop rectangle and a scale that defaults
 * to 1, where null marks an absent value.
 */
package com.norvenia.photolab.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class CropNRotateBase implements Parcelable {
    public Integer rotation = null;
    public RectF cropRect = null;
    public float scale = 1f;

    public boolean hasRotation() {
        return rotation != null;
    }

    public boolean hasCropRect() {
        return cropRect != null;
    }

    public CropNRotateBase() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Presence flags go first so the reader knows which optional values follow; the layout is
        // flags, then scale, then rotation and rectangle only when present.
        dest.writeBooleanArray(new boolean[]{hasRotation(), hasCropRect()});
        dest.writeFloat(scale);
        if (hasRotation()) dest.writeInt(rotation);
        if (hasCropRect()) cropRect.writeToParcel(dest, flags);
    }

    public CropNRotateBase(Parcel parcel) {
        // Must read in exactly the order writeToParcel wrote: flags, scale, then the optional
        // rotation and rectangle.
        boolean flags[] = parcel.createBooleanArray();
        scale = parcel.readFloat();
        boolean rotationExist = flags[0];
        boolean cropRectExist = flags[1];
        if (rotationExist) rotation = parcel.readInt();
        if (cropRectExist) cropRect = RectF.CREATOR.createFromParcel(parcel);
    }

    public static final Parcelable.Creator<CropNRotateBase> CREATOR
            = new CropNRotateBaseCreator();
}
