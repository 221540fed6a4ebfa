/*
 * Toggles the toolbar activity's side panel on click and does nothing when the panel is absent.
 */
package com.norvenia.photolab.activities;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {

    final ToolbarActivity activity;

    ToolbarClickListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.sidePanel != null) {
            activity.sidePanel.toggle();
        }
    }
}
