package com.norvenia.photolab.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * Click callback that receives the clicked view holder.
 */
public interface HolderAction{
    void onItemClick(final RecyclerView.ViewHolder viewHolder);
}
