/*
 * Forwards next-FAB visibility changes from the coordinator behavior to the fragment, so the
 * toolbar menu is recomputed whenever that button appears or disappears.
 */
package com.norvenia.photolab.chooser;

class FabBehaviorListener implements com.norvenia.photolab.controls.coordinatorlayout.FabVisibilityListener {

    final MultiPhotoChooserFragment fragment;

    FabBehaviorListener(MultiPhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFabShown() {
        fragment.updateMenuState();
    }

    @Override
    public void onFabHidden() {
        fragment.updateMenuState();
    }
};
