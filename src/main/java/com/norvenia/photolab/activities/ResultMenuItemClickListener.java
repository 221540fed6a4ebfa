/*
 * Handles toolbar menu clicks on the result screen. An optional listener set on the activity gets
 * the first chance, and if it consumes the item nothing else runs. Otherwise the item id selects
 * sharing, favoriting, saving to the gallery or adding text. Each of these returns true, and
 * unknown ids return false.
 */
package com.norvenia.photolab.activities;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvenia.photolab.events.ResultEvent;
import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.services.Share;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

class ResultMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

    final ResultActivity activity;

    ResultMenuItemClickListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (activity.menuItemClickListener != null &&
                activity.menuItemClickListener.onMenuItemClick(menuItem)) {
            return true;
        }

        switch (menuItem.getItemId()) {

            case R.id.menu_share:
                // Without a local share URI yet, a background Share service is started with the
                // result, its text stickers and a file name. Otherwise the existing local URI is
                // shared directly.
                if (!AppUtils.isLocalUri(activity.localShareUri)) {

                    activity.showShareWait();

                    Intent shareIntent = new Intent(activity, Share.class);
                    shareIntent.putExtra("result_uri", activity.resultUri.toString());
                    shareIntent.putExtra(TextSticker.EXTRA, activity.textStickers);
                    // Spaces become underscores, then everything but ASCII letters and underscores
                    // is dropped: a title "Neon Glow 2" becomes "Neon_Glow_2", then "Neon_Glow_",
                    // giving "PhotoLab_app_Neon_Glow_.jpg".
                    String fileName = "PhotoLab_app_" + activity.template.title.replace(' ', '_').replaceAll("[^A-Za-z_]", "") + ".jpg";
                    shareIntent.putExtra("file_name", fileName);
                    shareIntent.putExtra("session_id", activity.sessionId);
                    activity.startService(shareIntent);

                } else {

                    activity.shareLink(activity.localShareUri);

                }
                return true;

            case R.id.favorite:

                // When favorites are disabled the click is still consumed but nothing changes.
                if (AppUtils.isFavoritesEnabled()) {

                    // The flag, the item's checked state and icon, and the stored favorite are
                    // flipped together so they stay in step. Analytics is logged only when adding.
                    activity.favorite = !activity.favorite;
                    menuItem.setChecked(activity.favorite);
                    menuItem.setIcon(activity.favorite ? R.drawable.ic_favorite1 : R.drawable.ic_favorite0);

                    activity.templateStore.setFavorite(activity.template.id, activity.favorite);

                    if (activity.favorite) {
                        AnalyticsEvent.logAddToFavorites(activity, activity.template.title, ResultActivity.TAG);
                    }
                    AppUtils.showToast(activity, activity.favorite ? R.string.favorite_added : R.string.favorite_removed);
                }
                return true;

            case R.id.download:

                activity.downloadToGallery();
                return true;

            case R.id.add_text:

                // Image results open the sticker editor for a result with request code 4001,
                // passing the original extras plus the file path, title, template name and current
                // stickers. Other result kinds use inline text input instead.
                if (ResultEvent.Kind.IMAGE.equals(activity.resultKind)) {

                    Intent stickers = new Intent(activity.getApplicationContext(), StickersActivity.class);
                    stickers.putExtras(activity.getIntent());
                    stickers.putExtra(ResultEvent.Kind.EXTRA, ResultEvent.Kind.IMAGE.ordinal());
                    stickers.putExtra("file_path", activity.filePath);
                    stickers.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.text_editor));
                    stickers.putExtra("extra_template_name", activity.template.title);
                    stickers.putExtra(TextSticker.EXTRA, activity.textStickers);
                    activity.startActivityForResult(stickers, 4001);
                } else {

                    activity.showTextInput();

                }

                return true;
        }


        return false;
    }

}
