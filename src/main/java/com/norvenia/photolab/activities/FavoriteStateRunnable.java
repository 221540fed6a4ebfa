/*
 * Rereads whether the chooser's template is stored as a favorite and refreshes the icon only when
 * that differs from the activity's cached flag.
 */
package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.os.Build;

import com.norvenia.photolab.utils.AppUtils;

class FavoriteStateRunnable implements Runnable {

    final ContentChangeObserver observer;

    FavoriteStateRunnable(ContentChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void run() {
        // Returns early for template ids of zero or below, for a missing store, and for an
        // activity being torn down.
        if (AppUtils.isFinishingOrDestroyed(observer.activity) || observer.activity.templateStore == null ||
                observer.activity.template.id <= 0) return;
        boolean favorite = observer.activity.templateStore.isFavorite(observer.activity.template.id);
        if (observer.activity.favorite != favorite) {
            observer.activity.favorite = favorite;
            observer.activity.updateFavoriteIcon();
        }
    }
}
