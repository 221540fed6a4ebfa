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
        int height = fragment.fab2.getHeight();
        if(height > 0) {
            float offset = -(((height - fragment.fab2.getPaddingTop() - fragment.fab2.getPaddingBottom()) >> 1)
                    + fragment.fab2.getPaddingTop());
            fragment.fab2.setTranslationY(offset);
            ViewUtils.removeLayoutListener(fragment.fab2, observer, this);
        }
    }
}
