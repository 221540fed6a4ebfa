package com.norvenia.photolab.chooser;

import android.view.View;

class AddButtonClickListener implements View.OnClickListener {
    final MultiPhotoChooserFragment fragment;

    AddButtonClickListener(MultiPhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startCropping();
    }
}
