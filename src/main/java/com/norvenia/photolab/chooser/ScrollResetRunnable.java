/*
 * Scrolls the fragment's scroll view back to its top-left origin (0, 0) whenever it is run.
 */
package com.norvenia.photolab.chooser;

class ScrollResetRunnable implements Runnable {
    final PhotoChooserFragment fragment;

    ScrollResetRunnable(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scrollView.scrollTo(0, 0);
    }
}
