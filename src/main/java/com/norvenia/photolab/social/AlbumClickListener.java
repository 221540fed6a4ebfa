/*
 * Forwards a tap on an album row to the adapter's item click listener, passing the holder; taps
 * are ignored while no listener is set.
 */
package com.norvenia.photolab.social;

import android.view.View;

class AlbumClickListener implements View.OnClickListener {

    final AlbumViewHolder holder;
    final AlbumAdapter adapter;

    AlbumClickListener(AlbumViewHolder owner, AlbumAdapter adapter) {
        holder = owner;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.itemClickListener != null)
            holder.adapter.itemClickListener.onItemClick(holder);
    }
}
