/*
 * When the font picker popup closes, unchecks the font button and clears the activity's record of
 * the open popup.
 */
package com.norvenia.photolab.activities;

import android.widget.PopupWindow;

class FontPickerDismissListener implements PopupWindow.OnDismissListener {

    final StickersActivity activity;

    FontPickerDismissListener(StickersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.fontButton.setChecked(false);
        activity.resetPopups();
    }
}
