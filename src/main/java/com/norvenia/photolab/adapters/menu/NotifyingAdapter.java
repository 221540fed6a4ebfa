/*
 * Base class for the sections of a GroupedRecyclerAdapter. Each section keeps one observer, the
 * grouped adapter, and relays change notices to it. The notify methods report whether a notice was
 * actually sent. Subclasses must say which positions are selectable and give a view type local to
 * the group. The recycle and attach callbacks are final and only call the parent.
 */
package com.norvenia.photolab.adapters.menu;

import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.GroupedRecyclerAdapter;
import com.norvenia.photolab.adapters.HolderAction;

public abstract class NotifyingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public void setListener(HolderAction listener) {
    }

    public void reset() {
    }

    private GroupedRecyclerAdapter observer;

    public void registerObserver(GroupedRecyclerAdapter adapter) {
        // Only one observer is kept, so registering another replaces it.
        this.observer = adapter;
    }

    public void unregisterObserver(GroupedRecyclerAdapter adapter) {
        // Clears the observer whatever adapter is passed in.
        this.observer = null;
    }

    // the notify methods return false when no observer is registered
    public boolean notifyChanged() {
        boolean result = false;
        if(observer != null) {
            observer.notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    public boolean notifyRangeChanged(int index, int count) {
        boolean result = false;
        if(observer != null) {
            // The index and count are passed on unchanged.
            observer.notifyItemRangeChanged(index, count);
            result = true;
        }
        return result;
    }

    public boolean notifyInserted(int position) {
        boolean result = false;
        if(observer != null) {
            observer.notifyItemInserted(position);
            result = true;
        }
        return result;
    }

    public boolean notifyRemoved(int position) {
        boolean result = false;
        if(observer != null) {
            observer.notifyItemRemoved(position);
            result = true;
        }
        return result;
    }

    @Override
    public final void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public final boolean onFailedToRecycleView(VH holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public final void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Whether the row at this section-local position may be selected.
     */
    abstract public boolean isSelectable(int position);

    /**
     * A view type local to this section, returned as a char.
     */
    abstract public char getViewTypeInGroup(int position);

}
