/*
 * Receives the result of text editing on the stickers screen. Submitted text adds a new sticker
 * when none is focused, or else updates or removes the focused one. A cancel may close the screen
 * when no stickers exist at all. Both callbacks uncheck the edit button and do nothing once the
 * activity is finishing or destroyed.
 */
package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcelable;

import com.norvenia.photolab.chooser.TextEditCallback;
import com.norvenia.photolab.controls.stickers.TextStickerDrawable;
import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class StickersTextListener implements TextEditCallback {

    final StickersActivity activity;

    StickersTextListener(StickersActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onTextSubmitted(String text) {
        if (AppUtils.isFinishingOrDestroyed(activity)) return;

        activity.editButton.setChecked(false);
        TextStickerDrawable stickerDrawable = activity.stickersView.getFocusedSticker();
        if (stickerDrawable == null) {
            // Text is trimmed first, so null or whitespace-only input such as "  " adds nothing.
            if (text != null && (text = text.trim()).length() > 0) {
                AnalyticsEvent.textStickerAdded(activity, activity.templateName);
                activity.stickersView.addTextSticker(text);
            }
        } else {
            TextSticker sticker = stickerDrawable.getSticker();
            // After trimming, text equal to the sticker's current text skips the new layout and
            // the redraw.
            if (text == null || (text = text.trim()).length() == 0) {
                // empty text removes the sticker
                activity.stickersView.removeFocusedSticker();
            } else if (!sticker.getText().equals(text)) {
                sticker.setText(text);
                stickerDrawable.layoutText();
                activity.stickersView.invalidate();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCancelled() {
        if (AppUtils.isFinishingOrDestroyed(activity)) return;

        activity.editButton.setChecked(false);
        // The screen closes only when the view holds no stickers and the launching intent brought
        // none either, so cancelling with nothing to edit leaves the editor.
        if (activity.stickersView.getStickersCount() == 0) {
            Parcelable[] stickers = activity.getIntent().getParcelableArrayExtra(TextSticker.EXTRA);
            if (stickers == null || stickers.length == 0) {
                activity.finish();
            }
        }
    }
}
