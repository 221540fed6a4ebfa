/*
 * Toolbar menu handler for the stickers screen. The done item returns the current stickers under
 * TextSticker.EXTRA with RESULT_OK and closes the activity.
 */
package com.norvenia.photolab.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvenia.photolab.models.TextSticker;
import com.norvenia.qtphotolabpro.R;

class StickersMenuClickListener implements Toolbar.OnMenuItemClickListener {

    final StickersActivity activity;

    StickersMenuClickListener(StickersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            Intent data = new Intent();
            data.putExtra(TextSticker.EXTRA, activity.stickersView.getStickers());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return true;
        }
        // Other items are reported as unhandled, so default menu handling can still run.
        return false;
    }
}
