/*
 * Runnable wrapper that, when run, makes the result activity show its result fragment.
 */
package com.norvenia.photolab.activities;

class ShowResultRunnable implements Runnable {

    final ResultActivity activity;

    ShowResultRunnable(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showResultFragment();
    }
}
