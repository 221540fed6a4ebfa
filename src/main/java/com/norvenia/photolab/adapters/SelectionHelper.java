/*
 * Tracks selected items as data positions: in-group indexes when the RecyclerView uses a
 * GroupedRecyclerAdapter, plain adapter positions otherwise. attachListeners installs the click
 * and long-click listeners that edit the list, and saveState stores it. clearSelection empties it
 * and redraws the affected rows, and updateChecked mirrors membership onto a holder's checkable.
 */
package com.norvenia.photolab.adapters;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.menu.NotifyingAdapter;

import java.util.ArrayList;

public class SelectionHelper<VH extends ItemViewHolder> {

    final ArrayList<Integer> selectedPositions;
    final SelectionCallback callback;
    private final NotifyingAdapter<VH> adapter;

    // Parameter adapter can be null if app need not rebuild selection to original position
    public SelectionHelper(RecyclerView.Adapter<VH> adapter, SelectionCallback callback, ArrayList<Integer> selectedPositions) {
        // Kept only when it is a NotifyingAdapter, since clearSelection uses it to map data
        // positions back to flat ones.
        this.adapter = adapter instanceof NotifyingAdapter ? (NotifyingAdapter<VH>) adapter : null;
        this.callback = callback;
        // A passed list is used as is, not copied, so the caller and this helper share it.
        this.selectedPositions = (selectedPositions == null) ? new ArrayList<>() : selectedPositions;
    }

    public void saveState(Bundle outState, String key) {
        int size = this.selectedPositions.size();
        // An empty selection writes nothing, so the key is absent on restore.
        if (size > 0) {
            ArrayList<Integer> list = new ArrayList<>(size);
            list.addAll(selectedPositions);
            outState.putIntegerArrayList(key, list);
        }
    }

    public void clearSelection(RecyclerView rv) {
        // The copy keeps the old positions so their rows can be redrawn after the list is cleared.
        @SuppressWarnings("unchecked") ArrayList<Integer> list = (ArrayList<Integer>) selectedPositions.clone();
        selectedPositions.clear();

        if (rv == null) {
            return;
        }

        RecyclerView.Adapter adapter = rv.getAdapter();

        if (this.adapter != null && adapter instanceof GroupedRecyclerAdapter) {
            GroupedRecyclerAdapter groupedAdapter = (GroupedRecyclerAdapter) adapter;
            for (Integer i : list) {
                int position = groupedAdapter.getFlatPosition(this.adapter, i);
                if (position != RecyclerView.NO_POSITION) {
                    groupedAdapter.notifyItemChanged(position);
                }
            }
        } else if (adapter != null) {
            for (Integer i : list) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public VH attachListeners(RecyclerView rv, VH holder) {
        if (holder.container != null) {
            holder.container.setOnClickListener(new SelectionClickListener(this, rv, holder));
            holder.container.setOnLongClickListener(new SelectionLongClickListener(this, holder, rv));
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    static int getDataPosition(RecyclerView rv, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        // Without a GroupedRecyclerAdapter, the data position is the adapter position itself.
        int dataPos = position;
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter instanceof GroupedRecyclerAdapter) {
            AdapterPosition adapterPosition = ((GroupedRecyclerAdapter) adapter).resolveItem(position);
            dataPos = adapterPosition != null ? adapterPosition.positionInGroup : RecyclerView.NO_POSITION;
        }
        return dataPos;
    }

    /**
     * Expects a data position, the same kind the listeners store.
     */
    public void updateChecked(VH holder, int position) {
        boolean selected = this.selectedPositions.contains(position);
        if (holder.checkable != null) {
            holder.checkable.setChecked(selected);
        }
    }
}
