/*
 * Forwards a click to the click listener of the holder's own adapter, passing the holder as the
 * clicked item.
 */
package com.norvenia.photolab.adapters;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final ShareViewHolder holder;
    final ShareAdapter adapter;

    ViewClickListener(ShareViewHolder holder, ShareAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        holder.adapter.clickListener.onItemClick(holder);
    }
}
