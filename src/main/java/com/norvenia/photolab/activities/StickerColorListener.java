package com.norvenia.photolab.activities;

import com.norvenia.photolab.controls.colorpicker.BaseColorPicker;
import com.norvenia.photolab.controls.stickers.TextStickerDrawable;
import com.norvenia.photolab.models.TextSticker;

class StickerColorListener implements BaseColorPicker.OnColorChangedListener {

    final StickersActivity activity;
    final TextSticker sticker;
    final TextStickerDrawable stickerView;

    StickerColorListener(StickersActivity activity, TextSticker sticker, TextStickerDrawable stickerView) {
        this.activity = activity;
        this.sticker = sticker;
        this.stickerView = stickerView;
    }

    @Override
    public void onColorChanged(int color) {
        sticker.setTextColor(color);
        stickerView.layoutText();
        activity.stickersView.invalidate();
    }

}
