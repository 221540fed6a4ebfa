package com.norvenia.photolab.models;

import com.norvenia.photolab.utils.AppUtils;

public class UnmodifiableSizedTransformData extends UnmodifiableTransformData {

    public static final String TAG5 = AppUtils.getTag(UnmodifiableSizedTransformData.class);

    protected SizedTransformData transformData2;

    protected UnmodifiableSizedTransformData(SizedTransformData transformData2) {
        super(transformData2);
        this.transformData2 = transformData2;
    }

    public float getWidth() {
        return transformData2.getScaleX();
    }

    public float getHeight() {
        return transformData2.getScaleY();
    }

    public float getOffsetX() {
        return transformData2.getScaledX();
    }

    public float getOffsetY() {
        return transformData2.getScaledY();
    }

    public float getScaledWidth() {
        return transformData2.getRangeX();
    }

    public float getScaledHeight() {
        return transformData2.getRangeY();
    }

    public float getPivotX() {
        return transformData2.getCenterX2();
    }

    public float getPivotY() {
        return transformData2.getCenterY2();
    }
}
