package com.norvenia.photolab.activities;

class MainProgressRunnable implements Runnable {

    final MainActivity activity;

    MainProgressRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.sidePanelAdapter != null) {
            activity.sidePanelAdapter.refresh();
        }
    }
}
