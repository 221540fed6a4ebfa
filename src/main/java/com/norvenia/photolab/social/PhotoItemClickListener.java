/*
 * Attached to each cell's root view; passes a click with its holder to the adapter's current item
 * listener.
 */
package com.norvenia.photolab.social;

import android.view.View;

class PhotoItemClickListener implements View.OnClickListener {
    final PhotoViewHolder holder;

    PhotoItemClickListener(PhotoViewHolder holder, PhotoAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        // Read at click time, so a listener set after holders exist still receives clicks.
        if (holder.adapter.itemClickListener != null) {
            holder.adapter.itemClickListener.onItemClick(holder);
        }
    }
}
