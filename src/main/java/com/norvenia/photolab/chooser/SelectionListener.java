/*
 * Forwards stack selection events: starting a selection clears the recent-list selection and shows
 * the FAB, and ending it hides the FAB and refreshes the menu.
 */
package com.norvenia.photolab.chooser;

import com.norvenia.photolab.adapters.SelectionCallback;

class SelectionListener implements SelectionCallback {
    final MultiPhotoChooserFragment fragment;

    SelectionListener(MultiPhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectionStarted() {
        fragment.onStackSelectionStarted();
    }

    @Override
    public void onSelectionEnded() {
        fragment.hideFab();
    }
}
