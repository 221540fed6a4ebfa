/*
 * Long-click handler that adds the holder's data position to the selection if it is missing and
 * redraws the row. It calls onSelectionStarted when that makes it the only selected item.
 */
package com.norvenia.photolab.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class SelectionLongClickListener implements View.OnLongClickListener {
    final SelectionHelper helper;
    final ItemViewHolder holder;
    final RecyclerView recyclerView;

    SelectionLongClickListener(SelectionHelper helper, ItemViewHolder holder, RecyclerView recyclerView) {
        this.helper = helper;
        this.holder = holder;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean started = false;
        int pos = holder.getAdapterPosition();
        int dataPos = SelectionHelper.getDataPosition(recyclerView, pos);
        if (dataPos != RecyclerView.NO_POSITION && !helper.selectedPositions.contains(dataPos)) {
            helper.selectedPositions.add(dataPos);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyItemChanged(pos);
            }
            if (helper.selectedPositions.size() == 1) {
                helper.callback.onSelectionStarted();
            }
            started = true;
        }
        // True only when an item was added, so a long click on an already selected item, or with
        // no position, is left unconsumed.
        return started;
    }
}
