/*
 * Deferred task that shows the stickers screen's color picker popup against an anchor view and
 * records the color picker as the open popup. Errors while showing are printed, not thrown.
 */
package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.norvenia.photolab.utils.AppUtils;

class ColorPickerRunnable implements Runnable {

    final StickersActivity activity;
    final View view;
    final View anchor;

    ColorPickerRunnable(StickersActivity activity, View view, View anchor) {
        this.activity = activity;
        this.view = view;
        this.anchor = anchor;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void run() {
        // A posted task may run after the activity has begun finishing, and in that case it shows
        // nothing.
        if (AppUtils.isFinishingOrDestroyed(activity)) return;

        try {
            activity.showPopupWindow(view, anchor);
            activity.setPopups(StickersActivity.Popups.ColorPicker);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
