/*
 * Clears the fragment's selection whenever the tab pager reports scroll movement, so a selection
 * does not carry over while swiping between pages; the scroll-state and page-selected callbacks do
 * nothing.
 */
package com.norvenia.photolab.chooser;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final PhotoChooserFragment fragment;

    PageChangeListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        fragment.resetSelection();
    }

    @Override
    public void onPageSelected(int i) {
    }
}
