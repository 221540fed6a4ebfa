/*
 * Click handler that SelectionHelper installs on a holder's container. While any item is selected,
 * a click toggles that item's data position and redraws it; otherwise the click goes to the
 * holder's own onClick.
 */
package com.norvenia.photolab.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class SelectionClickListener implements View.OnClickListener {
    final SelectionHelper helper;
    final RecyclerView recyclerView;
    final ItemViewHolder holder;

    SelectionClickListener(SelectionHelper helper, RecyclerView rv, ItemViewHolder holder) {
        this.helper = helper;
        this.recyclerView = rv;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int size = helper.selectedPositions.size();
        if (size > 0) {
            int pos = holder.getAdapterPosition();
            int dataPos = SelectionHelper.getDataPosition(recyclerView, pos);
            if (dataPos != RecyclerView.NO_POSITION) {
                // Boxing selects ArrayList.remove(Object), removing the value rather than the
                // element at that index; size was read before removal, so 1 means the list is now
                // empty.
                if (helper.selectedPositions.remove(Integer.valueOf(dataPos))) {
                    if (size == 1) {
                        helper.callback.onSelectionEnded();
                    }
                } else {
                    helper.selectedPositions.add(dataPos);
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // Redraws at the flat adapter position, not at the data position stored in the
                    // list.
                    adapter.notifyItemChanged(pos);
                }
                return;
            }
        }
        holder.onClick(view);
    }
}
