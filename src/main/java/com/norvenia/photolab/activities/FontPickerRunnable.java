/*
 * Deferred task that shows the font list popup, then stores a task in the activity that can hide
 * it and marks the font picker as the open popup. It skips everything once the activity is
 * finishing or destroyed.
 */
package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.ListPopupWindow;

import com.norvenia.photolab.utils.AppUtils;

class FontPickerRunnable implements Runnable {

    final StickersActivity activity;
    final ListPopupWindow listPopup;

    FontPickerRunnable(StickersActivity activity, ListPopupWindow listPopup) {
        this.activity = activity;
        this.listPopup = listPopup;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void run() {
        if (AppUtils.isFinishingOrDestroyed(activity)) return;

        try {
            listPopup.show();
            // This is reached only after show returns without throwing, so the hide task exists
            // only for a popup that was shown.
            activity.dismissPopupTask = new FontPickerHideRunnable(this);
            activity.setPopups(StickersActivity.Popups.FontPicker);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
