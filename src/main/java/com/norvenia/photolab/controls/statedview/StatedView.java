/*
 * Lets callers set a checked flag on a view without knowing its concrete class.
 */
package com.norvenia.photolab.controls.statedview;

public interface StatedView {
    void setChecked(boolean checked);
}
