/*
 * Registers the scroll watcher again on touch when its tree observer is no longer alive. A dead
 * ViewTreeObserver delivers no callbacks, and the recycler view hands out a live one.
 */
package com.norvenia.photolab.chooser;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

class TouchScrollListener implements View.OnTouchListener {
    final ViewTreeObserver observer;
    final ViewTreeObserver.OnScrollChangedListener listener;
    final TemplateListFragment fragment;

    private ViewTreeObserver currentObserver;

    TouchScrollListener(final TemplateListFragment fragment, ViewTreeObserver observer, ViewTreeObserver.OnScrollChangedListener listener) {
        this.fragment = fragment;
        this.observer = observer;
        this.listener = listener;
        this.currentObserver = observer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // Acts only while no carousel position is chosen. currentObserver starts as the
            // observer from setup, so nothing happens until that observer stops being alive.
            if (fragment.selectedPosition == RecyclerView.NO_POSITION
                    && (currentObserver == null || !currentObserver.isAlive())) {
                currentObserver = fragment.recyclerView.getViewTreeObserver();
                if (currentObserver != null && currentObserver.isAlive()) {
                    currentObserver.addOnScrollChangedListener(listener);
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        // Returning false leaves the touch to the recycler view. Any failure above is printed and
        // swallowed.
        return false;
    }
}
