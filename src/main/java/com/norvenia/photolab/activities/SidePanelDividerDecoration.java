/*
 * Draws side panel dividers but can leave one out: the divider at the flat position just after the
 * title adapter's first item.
 */
package com.norvenia.photolab.activities;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.norvenia.photolab.adapters.menu.GroupTitleAdapter;
import com.norvenia.photolab.controls.recycler.DividerItemDecoration;
import com.norvenia.photolab.utils.AppUtils;

class SidePanelDividerDecoration extends DividerItemDecoration {

    final ToolbarActivity activity;
    final GroupTitleAdapter titleAdapter;
    final int skipIndex;

    SidePanelDividerDecoration(ToolbarActivity activity, int orientation,
                             Drawable divider, GroupTitleAdapter titleAdapter) {
        super(orientation, divider);
        this.activity = activity;
        this.titleAdapter = titleAdapter;
        // When group dividers are hidden, this is item 0's flat position plus one, e.g. 4 if it
        // sits at 3; otherwise -1, which no position matches, so every divider is drawn.
        skipIndex = AppUtils.isGroupDividerHidden() ? activity.sidePanelAdapter.getFlatPosition(this.titleAdapter, 0) + 1 : -1;
    }

    @Override
    public void drawDivider(Canvas c, Drawable divider, int position) {
        if (position != skipIndex) {
            super.drawDivider(c, divider, position);
        }
    }
}
