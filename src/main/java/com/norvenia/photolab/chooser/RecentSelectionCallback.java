/*
 * Forwards selection events from the recent-items adapter to the chooser fragment: a started
 * selection calls onRecentSelectionStarted, and an ended one hides the floating button.
 */
package com.norvenia.photolab.chooser;

import com.norvenia.photolab.adapters.SelectionCallback;

public class RecentSelectionCallback implements SelectionCallback {
    private final PhotoChooserFragment fragment;

    public RecentSelectionCallback(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectionStarted() {
        fragment.onRecentSelectionStarted();
    }

    @Override
    public void onSelectionEnded() {
        fragment.hideFab();
    }
}
