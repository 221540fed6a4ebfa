/*
 * Each time a layout pass gives the fragment's scroll view a new positive height, posts the given
 * runnable at once and again after delays.
 */
package com.norvenia.photolab.chooser;

import android.view.ViewTreeObserver;

import com.norvenia.photolab.utils.AppUtils;

class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PhotoChooserFragment fragment;
    final Runnable runnable;
    private int lastHeight;

    LayoutHeightListener(PhotoChooserFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.runnable = runnable;
        lastHeight = -1;
    }

    @Override
    public void onGlobalLayout() {
        final int currentHeight = fragment.scrollView.getHeight();
        // lastHeight starts at -1, so the first real height triggers; zero heights and repeats
        // such as 800 then 800 post nothing.
        if(currentHeight > 0 && lastHeight != currentHeight) {
            lastHeight = currentHeight;
            fragment.scrollView.post(runnable);
            fragment.scrollView.postDelayed(runnable, 250);
            // Low-end devices get runs at 0 and 250 ms, others also at 500 ms.
            if(!AppUtils.isLowEndDevice()) {
                fragment.scrollView.postDelayed(runnable, 500);
            }
        }
    }
}
