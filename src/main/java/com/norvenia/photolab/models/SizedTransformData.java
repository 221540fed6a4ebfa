/*
 * Extends TransformData with per-axis scale factors and per-axis bounds, and caches values derived
 * from them. scaledX and scaledY are the base scale times each axis factor. Each axis keeps its
 * bounds ordered as min and max, along with their range and the midpoint pivot. Every setter
 * recomputes the cached values it affects, so the fields stay consistent only when changed through
 * these methods. Only the factors and bounds are written to a Parcel; the derived values are
 * rebuilt when it is read.
 */
package com.norvenia.photolab.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.utils.AppUtils;

public class SizedTransformData extends TransformData {
    protected float scaleX;
    protected float scaleY;
    protected float scaledX;
    protected float scaledY;
    protected float minX;
    protected float minY;
    protected float maxX;
    protected float maxY;
    protected float rangeX;
    protected float rangeY;
    protected float pivotX;
    protected float pivotY;

    public SizedTransformData(float minX, float minY, float maxX, float maxY,
                              float scaleX, float scaleY, float scale,
                              float rotation, float centerX, float centerY) {
        // The superclass runs first so that this.scale is set before setScaleX and setScaleY
        // multiply by it.
        super(scale, rotation, centerX, centerY);

        setScaleX(scaleX);
        setScaleY(scaleY);

        applyScaledX(minX, maxX);
        applyScaledY(minY, maxY);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaledX() {
        return scaledX;
    }

    public void setScaleX(float scale) {
        scaleX = scale;
        // Example: a base scale of 2 and a factor of 1.5 give a scaledX of 3.
        scaledX = this.scale * scale;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaledY() {
        return scaledY;
    }

    public void setScaleY(float scale) {
        scaleY = scale;
        scaledY = this.scale * scale;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);

        // Reads the scale back through getScale rather than using the argument, so the products
        // follow whatever the superclass stored.
        float trueScale = getScale();
        scaledX = scaleX * trueScale;
        scaledY = scaleY * trueScale;
    }

    public void setScaledX(float minX, float maxX) {
        applyScaledX(minX, maxX);
    }

    protected void applyScaledX(float minX, float maxX) {
        // Accepts bounds in either order: (100, 20) stores min 20, max 100, range 80 and pivot 60;
        // equal bounds give range 0 and a pivot at that value.
        if (minX < maxX) {
            this.minX = minX;
            this.maxX = maxX;
            rangeX = maxX - minX;
            pivotX = rangeX / 2f + minX;
        } else {
            this.minX = maxX;
            this.maxX = minX;
            rangeX = minX - maxX;
            pivotX = rangeX / 2f + maxX;
        }
    }

    public void setScaledY(float minY, float maxY) {
        applyScaledY(minY, maxY);
    }

    protected void applyScaledY(float minY, float maxY) {
        // Same ordering as the X axis; the swapped branch sets maxY before minY but gives the same
        // result.
        if (minY < maxY) {
            this.minY = minY;
            this.maxY = maxY;
            rangeY = maxY - minY;
            pivotY = rangeY / 2f + minY;
        } else {
            this.maxY = minY;
            this.minY = maxY;
            rangeY = minY - maxY;
            pivotY = rangeY / 2f + maxY;
        }
    }

    public float getRangeX() {
        return rangeX;
    }

    public float getRangeY() {
        return rangeY;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public UnmodifiableSizedTransformData toUnmodifiable() {
        return new UnmodifiableSizedTransformData(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is the superclass fields, then scaleX, scaleY, minX, minY, maxX, maxY; the Parcel
        // constructor reads in exactly this order.
        super.writeToParcel(dest, flags);

        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        dest.writeFloat(minX);
        dest.writeFloat(minY);
        dest.writeFloat(maxX);
        dest.writeFloat(maxY);
    }

    protected SizedTransformData(Parcel parcel) {
        super(parcel);

        float scaleX = parcel.readFloat();
        float scaleY = parcel.readFloat();
        float minX = parcel.readFloat();
        float minY = parcel.readFloat();
        float maxX = parcel.readFloat();
        float maxY = parcel.readFloat();

        // Derived values are recomputed, not read; the bounds were stored already ordered, so
        // ordering them again changes nothing.
        setScaleX(scaleX);
        setScaleY(scaleY);

        applyScaledX(minX, maxX);
        applyScaledY(minY, maxY);
    }

    public static final Parcelable.Creator<SizedTransformData> CREATOR
            = new SizedTransformDataCreator();

    public static final String TAG = AppUtils.getTag(SizedTransformData.class);
}
