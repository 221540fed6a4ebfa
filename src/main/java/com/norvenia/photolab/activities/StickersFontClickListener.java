/*
 * On a click while isStickerIdle is true, resets the change time to zero and shows the font list
 * anchored to the clicked view.
 */
package com.norvenia.photolab.activities;

import android.view.View;

class StickersFontClickListener implements View.OnClickListener {

    final StickersActivity activity;

    StickersFontClickListener(StickersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isStickerIdle()) {
            activity.updateChangeTime(0L);
            activity.showFontList(v, 0L);
        }
    }
}
