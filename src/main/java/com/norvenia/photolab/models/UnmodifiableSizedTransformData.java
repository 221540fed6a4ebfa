/*
 * Read-only view over a SizedTransformData that adds size, offset, scaled size and pivot getters
 * to the inherited transform getters. Each getter delegates to the wrapped object at call time, so
 * values follow later changes to it.
 */
package com.norvenia.photolab.models;

import com.norvenia.photolab.utils.AppUtils;

public class UnmodifiableSizedTransformData extends UnmodifiableTransformData {

    public static final String TAG = AppUtils.getTag(UnmodifiableSizedTransformData.class);

    protected SizedTransformData sizedTransformData;

    protected UnmodifiableSizedTransformData(SizedTransformData sizedTransformData) {
        super(sizedTransformData);
        this.sizedTransformData = sizedTransformData;
    }

    /**
     * The width comes from getScaleX, the offsets from getScaledX and getScaledY, and the scaled
     * sizes from getRangeX and getRangeY, not from same-named methods.
     */
    public float getWidth() {
        return sizedTransformData.getScaleX();
    }

    public float getHeight() {
        return sizedTransformData.getScaleY();
    }

    public float getOffsetX() {
        return sizedTransformData.getScaledX();
    }

    public float getOffsetY() {
        return sizedTransformData.getScaledY();
    }

    public float getScaledWidth() {
        return sizedTransformData.getRangeX();
    }

    public float getScaledHeight() {
        return sizedTransformData.getRangeY();
    }

    public float getPivotX() {
        return sizedTransformData.getPivotX();
    }

    public float getPivotY() {
        return sizedTransformData.getPivotY();
    }
}
