/*
 * Passes sticker events from StickersImageView on to StickersActivity. Focusing a sticker slides
 * the bottom menu out, and a double tap opens the text editor. After any change, the menu slides
 * back in only if no sticker holds focus. Click, unfocus and remove events are ignored.
 */
package com.norvenia.photolab.activities;

import com.norvenia.photolab.controls.stickers.StickersImageView;
import com.norvenia.photolab.controls.stickers.TextStickerDrawable;

class StickersStateListener implements StickersImageView.OnStickerStateChangeListener {

    final StickersActivity activity;

    StickersStateListener(StickersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStickerFocused(TextStickerDrawable stickerDrawable) {
        activity.slideOutBottomMenu();
    }

    @Override
    public void onStickerClicked(TextStickerDrawable stickerDrawable) {
    }

    @Override
    public void onStickerDoubleTap(TextStickerDrawable stickerDrawable) {
        activity.showTextEditor();
    }

    @Override
    public void onStickerUnfocused(TextStickerDrawable stickerDrawable) {
    }

    @Override
    public void onStickerRemoved(TextStickerDrawable stickerDrawable) {
    }

    @Override
    public void onStickersChanged() {
        if (activity.stickersView.getFocusedSticker() == null) {
            activity.slideInBottomMenu();
        }
    }
}
