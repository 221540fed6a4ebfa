/*
 * RecyclerView that trades visibility with a separate empty view. When the adapter has no items,
 * the empty view is shown and the list becomes GONE, and the reverse happens otherwise. An
 * EmptyViewObserver stays registered on whichever adapter is current.
 */
package com.norvenia.photolab.controls.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {
    private final AdapterDataObserver observer = new EmptyViewObserver(this);

    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter previous = getAdapter();
        if (previous != null) {
            // Unregistering means the old adapter stops reporting its changes to this view.
            previous.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    void updateEmptyView() {
        Adapter adapter = getAdapter();
        // Nothing changes until both an empty view and an adapter are set. setEmptyView and
        // setAdapter each recheck, so they can be called in either order.
        if (emptyView != null && adapter != null) {
            boolean empty = adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
