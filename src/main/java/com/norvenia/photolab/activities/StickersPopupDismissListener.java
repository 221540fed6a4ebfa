package com.norvenia.photolab.activities;

import android.widget.PopupWindow;

class StickersPopupDismissListener implements PopupWindow.OnDismissListener {

    final StickersActivity activity;

    StickersPopupDismissListener(StickersActivity activity) {
        this.activity = activity;
    }

    /**
     * Unchecks the color button and clears popup state on every close of the popup it is attached
     * to.
     */
    @Override
    public void onDismiss() {
        activity.colorButton.setChecked(false);
        activity.resetPopups();
    }
}
