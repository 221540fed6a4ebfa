package com.norvenia.photolab.activities;

import android.view.View;

class StickersShowClickListener implements View.OnClickListener {

    final StickersActivity activity;

    StickersShowClickListener(StickersActivity activity) {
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
