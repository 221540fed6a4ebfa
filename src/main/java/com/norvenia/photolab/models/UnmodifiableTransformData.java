/*
 * Read-only wrapper around a TransformData that exposes only its getters, reading through to the
 * wrapped object on each call, so later changes made through the original stay visible.
 */
package com.norvenia.photolab.models;

import com.norvenia.photolab.utils.AppUtils;

public class UnmodifiableTransformData {

    public static final String TAG= AppUtils.getTag(UnmodifiableTransformData.class);

    protected TransformData transformData;

    protected UnmodifiableTransformData(TransformData transformData) {
        // Null is rejected at construction, so the getters have an object to read from.
        if (transformData != null)
            this.transformData= transformData;
        else
            throw new IllegalArgumentException(TAG + " NULL value!");
    }

    public float getScale() {
        return transformData.getScale();
    }

    public float getRotation() {
        return transformData.getRotation();
    }

    public float getCenterX() {
        return transformData.getCenterX();
    }

    public float getCenterY() {
        return transformData.getCenterY();
    }
}
