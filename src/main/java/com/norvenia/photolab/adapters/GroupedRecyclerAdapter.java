/*
 * Presents a list of NotifyingAdapter groups as one RecyclerView adapter by joining them in list
 * order. Each per-position call goes through resolveItem to find the group and in-group index.
 * View types carry the group index in their upper bits, so onCreateViewHolder sends creation back
 * to the same group. It also keeps one selected position, applied to StatedView item views once
 * any selection has been made.
 */
package com.norvenia.photolab.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.menu.NotifyingAdapter;
import com.norvenia.photolab.controls.statedview.StatedView;

import java.util.List;

public class GroupedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final List<NotifyingAdapter> groups;

    protected RecyclerView recyclerView;
    protected int selectedPosition = RecyclerView.NO_POSITION;

    protected boolean hasSelection = false;

    /**
     * Registers this adapter with each group; unregisterAdapter reverses that over the same list.
     */
    public GroupedRecyclerAdapter(List<NotifyingAdapter> groups) {
        this.groups = groups;
        for (NotifyingAdapter adapter : this.groups) {
            adapter.registerObserver(this);
        }
    }

    public void unregisterAdapter() {
        for (NotifyingAdapter adapter : groups) {
            adapter.unregisterObserver(this);
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        for (RecyclerView.Adapter adapter : groups) {
            size += adapter.getItemCount();
        }
        return size;
    }

    @Override
    public long getItemId(int position) {
        // The flat position itself serves as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        AdapterPosition adapterPosition = resolveItem(position);
        // Group 2 with in-group type 3 gives 515, which onCreateViewHolder splits into 515 >> 8 =
        // 2 and 515 & 0xFF = 3, so in-group types must stay within 0..255.
        return adapterPosition.groupIndex << 8 | adapterPosition.group.getViewTypeInGroup(adapterPosition.positionInGroup);
    }

    public boolean isItemEnabled(int position) {
        AdapterPosition adapterPosition = resolveItem(position);
        return adapterPosition.group.isSelectable(adapterPosition.positionInGroup);
    }

    public AdapterPosition resolveItem(int position) {
        // Subtracts each group's size until the remainder fits: sizes [2, 3] and position 3 give
        // group 1, index 1; a position at or beyond the total throws.
        int remaining = position;
        int groupIndex = 0;
        for (NotifyingAdapter adapter : groups) {
            int groupSize = adapter.getItemCount();

            if (remaining < groupSize) {
                return new AdapterPosition(position, groupIndex, adapter, remaining);
            }

            remaining -= groupSize;
            ++groupIndex;
        }
        throw new IllegalStateException("Invalid position(" + position + ")!");
    }

    public AdapterPosition resolvePosition(NotifyingAdapter adapter, int position) {
        int offset = position;
        for (NotifyingAdapter other : groups) {
            if (other == adapter) {
                return new AdapterPosition(offset, 0, adapter, position);
            }
            offset += other.getItemCount();
        }
        throw new IllegalStateException("Invalid position(" + offset + ")!");
    }

    public int getFlatPosition(NotifyingAdapter adapter, int position) {
       return resolvePosition(adapter, position).position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int groupIndex = viewType >> 8;
        return groups.get(groupIndex).onCreateViewHolder(parent, viewType & 0x000000FF);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // A recycled view can still show the pressed state of its previous item, so that state is
        // cleared before rebinding.
        if (vh.itemView.isPressed()) {
            vh.itemView.setPressed(false);
        }

        AdapterPosition item = resolveItem(position);
        item.group.onBindViewHolder(vh, item.positionInGroup);
        // Checked state is touched only after setSelectedPosition has changed something once;
        // until then, StatedView items are left as they are.
        if(hasSelection && vh.itemView instanceof StatedView)
                ((StatedView) vh.itemView).setChecked(position == selectedPosition);


    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Visible holders for the old and new positions are updated directly; holders off screen get
     * the right state in onBindViewHolder by comparing with selectedPosition.
     */
    public void setSelectedPosition(int position) {
        if(position != selectedPosition)
        {
            hasSelection = true;
            if(recyclerView !=null) {
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                    if (vh != null && vh.itemView instanceof StatedView)
                        ((StatedView) vh.itemView).setChecked(false);
                }

                if(position != RecyclerView.NO_POSITION) {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
                    if (vh != null && vh.itemView instanceof StatedView)
                        ((StatedView) vh.itemView).setChecked(true);
                }
            }

            selectedPosition = position;
        }
    }

    public void setViewHolderCallback(HolderAction callback) {
        for (NotifyingAdapter adapter : groups)
            adapter.setListener(callback);
    }

    public void refresh()
    {
        for (NotifyingAdapter adapter : groups)
            adapter.reset();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The stored RecyclerView lets setSelectedPosition reach visible holders; after a detach
        // clears it, only the field changes.
        this.recyclerView = recyclerView;
        for (NotifyingAdapter group : groups) {
            group.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        for (NotifyingAdapter adapter : groups) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
