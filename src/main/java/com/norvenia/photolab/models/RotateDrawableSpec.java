/*
 * Describes an item that has a full width and height and can be turned into a RotatedDrawableItem.
 */
package com.norvenia.photolab.models;

public interface RotateDrawableSpec {

    int getFullWidth();

    int getFullHeight();

    RotatedDrawableItem toRotateImage();

}
