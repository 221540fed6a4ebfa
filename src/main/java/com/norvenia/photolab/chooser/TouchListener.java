/*
 * Forwards every touch on the attached view to the host activity's toolbar dispatch and returns
 * that result, so the view consumes the event only when the toolbar does.
 */
package com.norvenia.photolab.chooser;

import android.view.MotionEvent;
import android.view.View;

import com.norvenia.photolab.activities.PhotoChooserActivity;

class TouchListener implements View.OnTouchListener {
    final PhotoChooserFragment fragment;
    final PhotoChooserActivity activity;

    TouchListener(PhotoChooserFragment fragment, PhotoChooserActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.dispatchToToolbar(event);
    }
}
