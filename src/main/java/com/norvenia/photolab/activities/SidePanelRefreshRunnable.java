/*
 * Deferred refresh of the main activity's side panel adapter, doing nothing if the adapter does
 * not exist yet.
 */
package com.norvenia.photolab.activities;

class SidePanelRefreshRunnable implements Runnable {

    final MainActivity activity;

    SidePanelRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.sidePanelAdapter != null) {
            activity.sidePanelAdapter.refresh();
        }
    }
}
