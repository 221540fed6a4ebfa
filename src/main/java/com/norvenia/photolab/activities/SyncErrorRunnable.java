/*
 * Shows a sync failure through ErrorUtils under the main activity's tag; SyncRunnable posts it to
 * the UI thread when a sync throws.
 */
package com.norvenia.photolab.activities;

import com.norvenia.photolab.utils.ErrorUtils;

class SyncErrorRunnable implements Runnable {
    final SyncRunnable parent;
    final Throwable e;

    SyncErrorRunnable(SyncRunnable parent, Throwable e) {
        this.parent = parent;
        this.e = e;
    }

    @Override
    public void run() {
        ErrorUtils.showError(parent.activity, MainActivity.TAG, e);
    }
}
