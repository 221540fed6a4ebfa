package com.norvenia.photolab.activities;

import android.view.View;

class StickersDismissClickListener implements View.OnClickListener {

    final StickersActivity activity;

    StickersDismissClickListener(StickersActivity activity) {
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
