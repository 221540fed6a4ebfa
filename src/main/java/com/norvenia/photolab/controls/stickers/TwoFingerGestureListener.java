/*
 * Receives the begin, updates and end of a two-finger gesture; the result of begin decides whether
 * updates follow.
 */
package com.norvenia.photolab.controls.stickers;

public interface TwoFingerGestureListener {

    public boolean onTransformBegin(TransformGesture detector);

    public boolean onTransform(TransformGesture detector);

    public void onTransformEnd(TransformGesture detector);

}
