/*
 * Rotates the fragment's crop image by 90 on each tap of the rotate button and ignores taps before
 * an image is loaded.
 */
package com.norvenia.photolab.chooser;

import android.view.View;

class RotateClickListener implements View.OnClickListener {

    final CropNRotateFragment fragment;

    RotateClickListener(CropNRotateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.cropView.hasImage()) {
            fragment.cropView.rotate(90);
        }
    }
}
