/*
 * On a click while isStickerIdle is true, resets the change time to zero, like the other sticker
 * buttons, and opens the text editor.
 */
package com.norvenia.photolab.activities;

import android.view.View;

class StickersEditClickListener implements View.OnClickListener {

    final StickersActivity activity;

    StickersEditClickListener(StickersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isStickerIdle()) {
            activity.updateChangeTime(0L);
            activity.showTextEditor();
        }
    }
}
