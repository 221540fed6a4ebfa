/*
 * Holds a mutable 2D transform and passes it through Parcels: a positive scale, a rotation in
 * degrees kept within 0 to 360, and a center point in relative 0 to 1 coordinates. The setters
 * check or normalize each value, while the Parcel constructor reads the four floats back in write
 * order without those checks. toUnmodifiable hands out a read-only view that reflects later
 * changes to this object.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.utils.AppUtils;

public class TransformData implements Parcelable {

    public static final String TAG= AppUtils.getTag(TransformData.class);

    public static final String CLASS_NAME= TransformData.class.getName();

    protected float scale;
    // degrees
    protected float rotation;
    // center point relative coordinates
    protected float centerX;
    protected float centerY;

    /**
     * Goes through the setters so constructor arguments get the same checks and normalization.
     */
    public TransformData(float scale, float rotation, float centerX, float centerY) {
        setScale(scale);
        setRotation(rotation);
        setCenter(centerX, centerY);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        if (scale <= 0)
            throw new IllegalArgumentException(TAG + " Error: scale <= 0!");
        this.scale= scale;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * For -90, -90 % 360 is -90 and adding 360 gives 270; 450 gives 90. An exact negative multiple
     * such as -360 yields -0 + 360, so it is stored as 360, while 360 itself becomes 0.
     */
    public void setRotation(float rotation) {
        // normalize into the 0..360 degree range
        this.rotation= rotation < 0 ?
              rotation % 360 + 360 : rotation % 360;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenter(float centerX, float centerY) {
        // Bounds are inclusive, so 0 and 1 pass, and both values are checked before either field
        // is assigned, so a rejected pair leaves the old center unchanged.
        if (centerX < 0 || centerX > 1 || centerY < 0 || centerY > 1)
            throw new IllegalArgumentException(TAG + " Invalid center point relative coordinates!");
        this.centerX= centerX;
        this.centerY= centerY;
    }

    public UnmodifiableTransformData toUnmodifiable() {
        return new UnmodifiableTransformData(this);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.scale);
        dest.writeFloat(this.rotation);
        dest.writeFloat(this.centerX);
        dest.writeFloat(this.centerY);
    }

    protected TransformData(Parcel in) {
        this.scale= in.readFloat();
        this.rotation= in.readFloat();
        this.centerX= in.readFloat();
        this.centerY= in.readFloat();
    }

    public static final Parcelable.Creator<TransformData> CREATOR= new TransformDataCreator();
}
