/*
 * Handles a click on a recent-item holder by opening that item through the fragment, passing the
 * holder's thumbnail view, the fragment's adapter and the clicked position.
 */
package com.norvenia.photolab.chooser;

import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.adapters.RecentViewHolder;

public class ItemSelectListener implements HolderAction {
    private final PhotoChooserFragment fragment;

    public ItemSelectListener(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        final int pos = holder.getAdapterPosition();
        // getAdapterPosition gives NO_POSITION when the holder is no longer bound, so such clicks
        // are dropped instead of opening a stale index.
        if (pos != RecyclerView.NO_POSITION) {
            fragment.openRecent(((RecentViewHolder) holder).thumbnail, fragment.getAdapter(), pos);
        }
    }
}
