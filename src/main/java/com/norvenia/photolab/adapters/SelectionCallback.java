package com.norvenia.photolab.adapters;

/**
 * Told by the selection listeners when a selection begins and when its last item is removed.
 */
public interface SelectionCallback {

    void onSelectionStarted();

    void onSelectionEnded();
}
