/*
 * Runnable posted for a press that focuses one text sticker, acting only while the view's
 * pressTime still equals the token it was built with. If the sticker is not active and the view's
 * downPoint lies inside its last laid-out text quad, it calls unfocusSticker and sets FOCUS. It
 * moves the sticker to the head of the view's list unless it is already the focused one, then
 * notifies the listener, relays it out and redraws.
 */
package com.norvenia.photolab.controls.stickers;

import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.models.TextSticker.State;

class FocusStickerTask implements Runnable {
    private final TextStickerDrawable drawable;
    private final long token;
    final StickersImageView view;

    public FocusStickerTask(StickersImageView view, long token, TextStickerDrawable drawable) {
        this.view = view;
        this.token = token;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        if (this.token == this.view.pressTime) {
            TextStickerDrawable d = this.drawable;
            TextSticker s = d.getSticker();
            if (!s.isActive() && d.containsPoint(this.view.downPoint.x, this.view.downPoint.y)) {
                this.view.unfocusSticker(true, false);
                s.setState(State.FOCUS);
                if (this.view.getFocusedSticker() != d) {
                    this.view.stickers.remove(d);
                    this.view.stickers.addFirst(d);
                }
                if (this.view.stickerStateListener != null) {
                    this.view.stickerStateListener.onStickerFocused(d);
                }
                d.layoutText();
                this.view.invalidate();
            }
            // Reset whether or not the press hit the sticker, so a given press value can match at
            // most once.
            this.view.pressTime = -1L;
        }
    }
}
