package com.norvenia.photolab.activities;

import android.view.View;

class ToolbarActionClickListener implements View.OnClickListener {

    final ToolbarActivity toolbar;

    ToolbarActionClickListener(ToolbarActivity toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        toolbar.onNavigateUpPressed();
    }
}
