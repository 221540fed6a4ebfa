package com.norvenia.photolab.activities;

import com.norvenia.photolab.controls.DrawerCallbacks;

class ToolbarControlsListener implements DrawerCallbacks {

    final ToolbarActivity toolbar;

    ToolbarControlsListener(ToolbarActivity toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onDrawerOpened() {
        toolbar.trackScreenView();
    }

    @Override
    public void onDrawerClosed() {
        toolbar.onContentReady();
    }
}
