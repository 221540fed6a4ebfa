/*
 * Task that closes the owning font picker's list popup, but only if it is still showing.
 */
package com.norvenia.photolab.activities;

class FontPickerHideRunnable implements Runnable {

    final FontPickerRunnable owner;

    FontPickerHideRunnable(FontPickerRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listPopup.isShowing()) {
            owner.listPopup.dismiss();
        }
    }
}
