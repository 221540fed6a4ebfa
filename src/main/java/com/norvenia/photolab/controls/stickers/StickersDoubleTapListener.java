/*
 * Passes a double tap to the sticker view's listener for the topmost sticker under the finger. It
 * scans the list from its head, which is the sticker drawn last. It returns false, leaving the tap
 * unconsumed, when no sticker is hit or no listener is set.
 */
package com.norvenia.photolab.controls.stickers;

import android.view.GestureDetector;
import android.view.MotionEvent;

class StickersDoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final StickersImageView view;

    StickersDoubleTapListener(StickersImageView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        final float x = e.getX(), y = e.getY();
        for (TextStickerDrawable dr : this.view.stickers) {
            if (dr.containsPoint(x, y) && this.view.stickerStateListener != null) {
                this.view.stickerStateListener.onStickerDoubleTap(dr);
                return true;
            }
        }
        return false;
    }
}
