/*
 * Task that closes the given popup window, checking first that it is still showing, so a late or
 * repeated run does nothing.
 */
package com.norvenia.photolab.activities;

import android.widget.PopupWindow;

class PopupDismissRunnable implements Runnable {

    final StickersActivity activity;
    final PopupWindow popupWindow;

    PopupDismissRunnable(StickersActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
