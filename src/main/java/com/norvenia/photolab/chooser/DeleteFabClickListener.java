/*
 * Click handler that ignores which view was clicked and asks the chooser fragment to remove its
 * selected items via removeSelected.
 */
package com.norvenia.photolab.chooser;

import android.view.View;

class DeleteFabClickListener implements View.OnClickListener {
    final PhotoChooserFragment fragment;

    DeleteFabClickListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View unused) {
        fragment.removeSelected();
    }
}
