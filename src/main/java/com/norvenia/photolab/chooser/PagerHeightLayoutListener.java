/*
 * On every global layout pass, sizes the tab pager to fill the scroll view's height minus the tab
 * strip's height.
 */
package com.norvenia.photolab.chooser;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class PagerHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PhotoChooserFragment fragment;

    PagerHeightLayoutListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        int windowHeight = fragment.scrollView.getHeight();
        int tabsHeight = fragment.tabLayout.getHeight();

        int availableTabHeight = windowHeight - tabsHeight;
        // Non-positive results, such as from views not yet measured, leave the params alone; for
        // example, 1200 - 96 gives a pager height of 1104.
        if(availableTabHeight > 0) {
            ViewGroup.LayoutParams layoutParams = fragment.tabsPager.getLayoutParams();
            // Writes only on change, because setLayoutParams requests another layout that would
            // fire this listener again.
            if(layoutParams != null && layoutParams.height != availableTabHeight) {
                layoutParams.height = availableTabHeight;
                fragment.tabsPager.setLayoutParams(layoutParams);
            }
        }
    }
}
