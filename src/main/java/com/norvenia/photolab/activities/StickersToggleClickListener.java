package com.norvenia.photolab.activities;

import android.view.View;

class StickersToggleClickListener implements View.OnClickListener {

    final StickersActivity activity;

    StickersToggleClickListener(StickersActivity activity) {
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
