/*
 * Recomputes the fragment's header and carousel positions when the view tree scrolls. This happens
 * only while no carousel position is selected and the recycler view reports a vertical scroll
 * offset of zero.
 */
package com.norvenia.photolab.chooser;

import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

class ScrollWatcher implements ViewTreeObserver.OnScrollChangedListener {
    final TemplateListFragment fragment;
    final ViewTreeObserver observer;

    ScrollWatcher(TemplateListFragment fragment, ViewTreeObserver observer) {
        this.fragment = fragment;
        this.observer = observer;
    }

    @Override
    public void onScrollChanged() {
        if (fragment.selectedPosition == RecyclerView.NO_POSITION && fragment.recyclerView.getScrollY() == 0) {
            fragment.updateHeaderPositions();
        }
    }
}
