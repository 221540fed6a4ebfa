/*
 * Wraps an item view as a RecyclerView holder; only subclasses can construct it.
 */
package com.norvenia.photolab.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChooserViewHolder extends RecyclerView.ViewHolder {

    protected ChooserViewHolder(View itemView) {
        super(itemView);
    }
}
