package com.norvenia.photolab.chooser;

import android.support.design.widget.TabLayout;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final PhotoChooserFragment fragment;

    TabSelectedListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void b(TabLayout.Tab tab) {
    }

    @Override public void c(TabLayout.Tab tab) {
    }

    @Override
    public void a(TabLayout.Tab tab) {
        final int position = tab.c();
        if(position != -1) {
            fragment.tabsPager.setCurrentItem(position, false);
        }
    }
}
