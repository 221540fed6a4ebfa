/*
 * Holds one share row. It finds its icon and label, applies the adapter's typeface, and hands
 * clicks on the whole row to a ViewClickListener.
 */
package com.norvenia.photolab.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ShareViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView label;
    final ShareAdapter adapter;

    public ShareViewHolder(ShareAdapter adapter, View root) {
        super(root);
        this.adapter = adapter;
        this.icon = (ImageView) root.findViewById(android.R.id.icon);
        this.label = (TextView) root.findViewById(android.R.id.text1);
        // Reads the typeface from the adapter, so the adapter must be built before its holders.
        this.label.setTypeface(adapter.typeface);
        root.setOnClickListener(new ViewClickListener(this, adapter));
    }
}
