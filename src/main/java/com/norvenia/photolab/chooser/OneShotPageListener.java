/*
 * Page-change listener that clears the fragment's selection whenever the pager reports scrolling;
 * the fragment is reached through the PendingPageRunnable that created it.
 */
package com.norvenia.photolab.chooser;

import android.support.v4.view.ViewPager;

class OneShotPageListener implements ViewPager.OnPageChangeListener {
    final PendingPageRunnable outer;

    OneShotPageListener(PendingPageRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        outer.fragment.resetSelection();
    }

    @Override
    public void onPageSelected(int i) {}
}
