/*
 * Passes selection start and end from the favorites adapter to the fragment's delete button: shown
 * when a selection begins, hidden when it ends.
 */
package com.norvenia.photolab.chooser;

import com.norvenia.photolab.adapters.SelectionCallback;

class FabController implements SelectionCallback {
    final TemplateListFragment fragment;

    FabController(TemplateListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectionStarted() {
        fragment.deleteFab.show();
    }

    @Override
    public void onSelectionEnded() {
        fragment.deleteFab.hide();
    }
}
