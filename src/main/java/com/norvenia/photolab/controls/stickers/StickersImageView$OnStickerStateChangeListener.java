package com.norvenia.photolab.controls.stickers;

public interface StickersImageView$OnStickerStateChangeListener {

    void onStickerFocused(TextStickerDrawable stickerDrawable);

    void onStickerClicked(TextStickerDrawable stickerDrawable);

    void onStickerDoubleTap(TextStickerDrawable stickerDrawable);

    void onStickerUnfocused(TextStickerDrawable stickerDrawable);

    void onStickerRemoved(TextStickerDrawable stickerDrawable);

    void onStickersChanged();
}
