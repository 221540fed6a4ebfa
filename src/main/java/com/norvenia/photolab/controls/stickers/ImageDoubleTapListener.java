/*
 * Handles a double tap on the image view by switching its zoom between the minimum scale and twice
 * that scale, and redraws only when the new scale was accepted.
 */
package com.norvenia.photolab.controls.stickers;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ImageDoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final SimpleImageView view;

    ImageDoubleTapListener(SimpleImageView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float scale = this.view.transformData.getScale();
        // Example: with minScale 1, a scale of 1 becomes 2, and any other scale such as 1.5 goes
        // back to 1.
        scale = scale == this.view.minScale ? scale * 2 : this.view.minScale;
        if (this.view.applyScale(scale, false)) {
            this.view.updateImageMatrix();
            this.view.invalidate();
        }
        return true;
    }
}
