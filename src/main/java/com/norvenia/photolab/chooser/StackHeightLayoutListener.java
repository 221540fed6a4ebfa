/*
 * Keeps the tablet stack list as tall as the preview container plus a fixed offset. Each layout
 * pass re-applies the height once the container has been measured, and nothing in this class
 * unregisters the listener.
 */
package com.norvenia.photolab.chooser;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class StackHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MultiPhotoChooserFragment fragment;
    final int heightOffset;

    StackHeightLayoutListener(MultiPhotoChooserFragment fragment, int heightOffset) {
        this.fragment = fragment;
        this.heightOffset = heightOffset;
    }

    @Override
    public void onGlobalLayout() {
        int height = fragment.previewContainer.getHeight();

        if(height > 0) {
            View stack = fragment.imageStackView;
            ViewGroup.LayoutParams params = stack.getLayoutParams();
            if (params != null) {
                // For example, a 400 px container with a 332 px offset gives a 732 px stack.
                params.height = (height + heightOffset);
                stack.setLayoutParams(params);
            }
        }
    }
}
