package com.norvenia.photolab.models;

public interface RotateDrawableSpec {

    int getWidth2();

    int getHeight2();

    RotatedDrawableItem toRotateImage();

}
