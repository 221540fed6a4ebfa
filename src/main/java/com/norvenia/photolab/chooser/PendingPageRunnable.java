/*
 * Applies a tab index left pending on the fragment: it jumps the pager there without animation and
 * resets the index to -1 so repeat runs do nothing. It then attaches a listener that resets the
 * selection on later scrolls.
 */
package com.norvenia.photolab.chooser;

import android.support.v4.view.ViewPager;

class PendingPageRunnable implements Runnable {
    final PhotoChooserFragment fragment;

    PendingPageRunnable(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Any negative value means no tab is pending.
        if(fragment.currentTab < 0) {
            return;
        }
        fragment.tabsPager.setCurrentItem(fragment.currentTab, false);
        fragment.currentTab = -1;

        ViewPager.OnPageChangeListener listener = new OneShotPageListener(this);
        fragment.tabsPager.addOnPageChangeListener(listener);
    }
}
