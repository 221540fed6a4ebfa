/*
 * Keeps the pager in step with the tab strip by jumping to the selected tab's page without a
 * scroll animation; unselect and reselect events are ignored.
 */
package com.norvenia.photolab.chooser;

import android.support.design.widget.TabLayout;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final PhotoChooserFragment fragment;

    TabSelectedListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        final int position = tab.getPosition();
        // A tab not attached to a strip reports INVALID_POSITION, which is not a usable pager
        // index.
        if(position != TabLayout.Tab.INVALID_POSITION) {
            fragment.tabsPager.setCurrentItem(position, false);
        }
    }
}
