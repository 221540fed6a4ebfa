/*
 * Lifts the fragment's next FAB once it has been measured: it moves up by half its content height
 * plus its top padding.
 */
package com.norvenia.photolab.chooser;

import android.view.ViewTreeObserver;

import com.norvenia.photolab.utils.ViewUtils;

class FabPositionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MultiPhotoChooserFragment fragment;
    final ViewTreeObserver observer;

    FabPositionLayoutListener(MultiPhotoChooserFragment fragment, ViewTreeObserver observer) {
        this.fragment = fragment;
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        // A height of 0 means the FAB is not yet measured, so the listener waits for a later
        // layout pass.
        int height = fragment.nextFab.getHeight();
        if(height > 0) {
            // For example, height 56 with 8 px top and bottom padding gives (40 >> 1) + 8 = 28, so
            // translationY is -28.
            float offset = -(((height - fragment.nextFab.getPaddingTop() - fragment.nextFab.getPaddingBottom()) >> 1)
                    + fragment.nextFab.getPaddingTop());
            fragment.nextFab.setTranslationY(offset);
            ViewUtils.removeLayoutListener(fragment.nextFab, observer, this);
        }
    }
}
