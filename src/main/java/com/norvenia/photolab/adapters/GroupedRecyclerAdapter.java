package com.norvenia.photolab.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView$Adapter;
import android.support.v7.widget.eb;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.menu.NotifyingAdapter;
import com.norvenia.photolab.controls.statedview.StatedView;

import java.util.List;

public class GroupedRecyclerAdapter extends RecyclerView$Adapter<eb> {

    protected final List<NotifyingAdapter> groups;

    protected RecyclerView recyclerView;
    protected int selectedPosition = -1;

    protected boolean hasSelection = false;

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
    public int a() {
        int size = 0;
        for (RecyclerView$Adapter adapter : groups) {
            size += adapter.a();
        }
        return size;
    }

    @Override
    public long a(int position) {
        return position;
    }

    @Override
    public int b(int position) {
        AdapterPosition adapterPosition = resolveItem(position);
        return adapterPosition.groupIndex << 8 | adapterPosition.group.getSectionChar(adapterPosition.positionInGroup);
    }

    public boolean isItemEnabled(int position) {
        AdapterPosition adapterPosition = resolveItem(position);
        return adapterPosition.group.isSelectable(adapterPosition.positionInGroup);
    }

    public AdapterPosition resolveItem(int position) {
        int remaining = position;
        int groupIndex = 0;
        for (NotifyingAdapter adapter : groups) {
            int groupSize = adapter.a();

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
            offset += other.a();
        }
        throw new IllegalStateException("Invalid position(" + offset + ")!");
    }

    public int getFlatPosition(NotifyingAdapter adapter, int position) {
       return resolvePosition(adapter, position).position;
    }

    @Override
    public eb b(ViewGroup parent, int viewType) {
        int groupIndex = viewType >> 8;
        return groups.get(groupIndex).b(parent, viewType & 0x000000FF);
    }

    @Override
    public void a(eb vh, int position) {
        if (vh.a.isPressed()) {
            vh.a.setPressed(false);
        }

        AdapterPosition item = resolveItem(position);
        item.group.a(vh, item.positionInGroup);
        if(hasSelection && vh.a instanceof StatedView)
                ((StatedView) vh.a).setChecked(position == selectedPosition);


    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        if(position != selectedPosition)
        {
            hasSelection = true;
            if(recyclerView !=null) {
                if (selectedPosition != -1) {
                    eb vh = recyclerView.c(selectedPosition);
                    if (vh != null && vh.a instanceof StatedView)
                        ((StatedView) vh.a).setChecked(false);
                }

                if(position != -1) {
                    eb vh2 = recyclerView.c(position);
                    if (vh2 != null && vh2.a instanceof StatedView)
                        ((StatedView) vh2.a).setChecked(true);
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
    public void a(RecyclerView recyclerView) {
        super.a(recyclerView);
        this.recyclerView = recyclerView;
        for (NotifyingAdapter group : groups) {
            group.a(recyclerView);
        }
    }

    @Override
    public void b(RecyclerView recyclerView) {
        super.b(recyclerView);
        this.recyclerView = null;
        for (NotifyingAdapter adapter : groups) {
            adapter.b(recyclerView);
        }
    }
}
