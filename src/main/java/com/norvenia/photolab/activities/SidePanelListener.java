/*
 * Drawer callbacks for the toolbar activity: opening the panel records a screen view, and closing
 * it calls onContentReady.
 */
package com.norvenia.photolab.activities;

import com.norvenia.photolab.controls.DrawerCallbacks;

class SidePanelListener implements DrawerCallbacks {

    final ToolbarActivity activity;

    SidePanelListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened() {
        activity.trackScreenView();
    }

    @Override
    public void onDrawerClosed() {
        activity.onContentReady();
    }
}
