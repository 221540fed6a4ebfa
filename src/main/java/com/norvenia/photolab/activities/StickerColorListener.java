/*
 * Color-change listener bound to one text sticker. Each new color is set as that sticker's text
 * color, then its drawable lays out the text again and the whole stickers view is redrawn.
 */
package com.norvenia.photolab.activities;

import com.norvenia.photolab.controls.colorpicker.BaseColorPicker;
import com.norvenia.photolab.controls.stickers.TextStickerDrawable;
import com.norvenia.photolab.models.TextSticker;

class StickerColorListener implements BaseColorPicker.OnColorChangedListener {

    final StickersActivity activity;
    final TextSticker sticker;
    final TextStickerDrawable stickerDrawable;

    StickerColorListener(StickersActivity activity, TextSticker sticker, TextStickerDrawable stickerDrawable) {
        this.activity = activity;
        this.sticker = sticker;
        this.stickerDrawable = stickerDrawable;
    }

    @Override
    public void onColorChanged(int color) {
        sticker.setTextColor(color);
        stickerDrawable.layoutText();
        activity.stickersView.invalidate();
    }

}
