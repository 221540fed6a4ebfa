package com.norvenia.photolab.activities;

import com.norvenia.photolab.controls.DrawerCallbacks;

class SidePanelListener implements DrawerCallbacks {

    final ToolbarActivity toolbar;

    SidePanelListener(ToolbarActivity toolbar) {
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
