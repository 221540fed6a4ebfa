/*
 * Starts cropping the stacked photos when the next FAB is tapped; the boolean result of
 * startCropping is ignored here.
 */
package com.norvenia.photolab.chooser;

import android.view.View;

class NextFabClickListener implements View.OnClickListener {
    final MultiPhotoChooserFragment fragment;

    NextFabClickListener(MultiPhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startCropping();
    }
}
