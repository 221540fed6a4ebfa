/*
 * On a click while isStickerIdle is true, resets the change time to zero and opens the color
 * picker anchored to the clicked view and the bottom menu.
 */
package com.norvenia.photolab.activities;

import android.view.View;

class StickersColorClickListener implements View.OnClickListener {

    final StickersActivity activity;

    StickersColorClickListener(StickersActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        if (activity.isStickerIdle()) {
            activity.updateChangeTime(0L);
            activity.showColorPicker(v, activity.bottomMenu, 0L);
        }
    }
}
