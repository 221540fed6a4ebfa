package com.norvenia.photolab.chooser;

class ScrollResetRunnable2 implements Runnable {
    final PhotoChooserFragment fragment;

    ScrollResetRunnable2(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scrollView.scrollTo(0, 0);
    }
}
