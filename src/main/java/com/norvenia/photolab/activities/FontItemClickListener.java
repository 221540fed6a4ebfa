/*
 * Click handler for the font list popup. The chosen row's id becomes the font of the focused text
 * sticker, which is then laid out again and redrawn before the popup closes.
 */
package com.norvenia.photolab.activities;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;

import com.norvenia.photolab.controls.stickers.TextStickerDrawable;

class FontItemClickListener implements AdapterView.OnItemClickListener {

    final StickersActivity activity;
    final ListPopupWindow listPopup;

    FontItemClickListener(StickersActivity activity, ListPopupWindow listPopup) {
        this.activity = activity;
        this.listPopup = listPopup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextStickerDrawable stickerDrawable = activity.stickersView.getFocusedSticker();
        // With no focused sticker the click is ignored and the popup stays open.
        if (stickerDrawable != null) {
            // the item id is the font id
            stickerDrawable.getSticker().setFontId((int) id);
            stickerDrawable.layoutText();
            activity.stickersView.invalidate();
            listPopup.dismiss();
        }
    }
}
