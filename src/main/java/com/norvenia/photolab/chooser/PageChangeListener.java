package com.norvenia.photolab.chooser;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final PhotoChooserFragment fragment;

    PageChangeListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(int i) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        fragment.resetSelection();
    }

    @Override
    public void a(int i) {
    }
}
