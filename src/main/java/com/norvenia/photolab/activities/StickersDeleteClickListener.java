/*
 * On a click while isStickerIdle is true, resets the change time to zero, as the other sticker
 * buttons do, and removes the focused sticker.
 */
package com.norvenia.photolab.activities;

import android.view.View;

class StickersDeleteClickListener implements View.OnClickListener {

    final StickersActivity activity;

    StickersDeleteClickListener(StickersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isStickerIdle()) {
            activity.updateChangeTime(0L);
            activity.stickersView.removeFocusedSticker();
        }
    }
}
