package com.norvenia.photolab.chooser;

import android.view.View;

class ClickListener implements View.OnClickListener {
    final PhotoChooserFragment fragment;

    ClickListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View unused) {
        fragment.removeSelected();
    }
}
