package com.norvenia.photolab.activities;

import android.view.View;

class StickersFilterClickListener implements View.OnClickListener {

    final StickersActivity activity;

    StickersFilterClickListener(StickersActivity activity) {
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
