/*
 * Deferred task that binds the fragment's tab strip to its pager, so the tabs follow the pager's
 * pages.
 */
package com.norvenia.photolab.chooser;

class PagerSetupRunnable implements Runnable {
    final PhotoChooserFragment fragment;

    PagerSetupRunnable(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.tabLayout.setupWithViewPager(fragment.tabsPager);
    }
}
