package com.norvenia.photolab.activities;

class ResultActivityRunnable implements Runnable {

    final ResultActivity activity;

    ResultActivityRunnable(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showResultFragment();
    }
}
