package com.norvenia.photolab.activities;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {

    final ToolbarActivity toolbar;

    ToolbarClickListener(ToolbarActivity toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        if (toolbar.sidePanel != null) {
            toolbar.sidePanel.toggle();
        }
    }
}
