/*
 * Gives the current scale factor and rotation angle of a two-finger transform.
 */
package com.norvenia.photolab.controls.stickers;

public interface TransformGesture {

    public float getScaleFactor();

    public double getRotationAngle();

}
