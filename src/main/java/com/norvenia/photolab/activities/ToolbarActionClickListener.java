/*
 * Click listener that passes every click on its view to the toolbar activity's up-navigation
 * handler.
 */
package com.norvenia.photolab.activities;

import android.view.View;

class ToolbarActionClickListener implements View.OnClickListener {

    final ToolbarActivity activity;

    ToolbarActionClickListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onNavigateUpPressed();
    }
}
