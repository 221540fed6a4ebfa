/*
 * Watches for content changes; onChange runs on the given handler's thread, so it posts to the UI
 * thread to recheck the template's favorite state.
 */
package com.norvenia.photolab.activities;

import android.database.ContentObserver;
import android.os.Handler;

class ContentChangeObserver extends ContentObserver {

    final PhotoChooserActivity activity;

    ContentChangeObserver(PhotoChooserActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.runOnUiThread(new FavoriteStateRunnable(this));
    }
}
