/*
 * Abstract holder with an optional container and StatedView checkable; it listens to its own
 * clicks and long clicks only when container is non-null, and subclasses supply both handlers.
 */
package com.norvenia.photolab.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvenia.photolab.controls.statedview.StatedView;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    public final View container;
    /**
     * SelectionHelper.updateChecked sets this from the selection and skips it when it is null.
     */
    public final StatedView checkable;

    /**
     * @param itemView must be != null
     */
    public ItemViewHolder(View itemView, View container, final StatedView checkable) {
        super(itemView);
        this.container = container;
        this.checkable = checkable;
        if (container != null) {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }
}
