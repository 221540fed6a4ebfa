/*
 * Holds one album row's cover, title and subtitle views and sends taps on the whole row to
 * AlbumClickListener.
 */
package com.norvenia.photolab.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder extends RecyclerView.ViewHolder {

    final AlbumAdapter adapter;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView image;

    public AlbumViewHolder(AlbumAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The row layout must use the platform ids primary, title and text1, or these lookups
        // return null.
        image = (ImageView) itemView.findViewById(android.R.id.primary);
        title = (TextView) itemView.findViewById(android.R.id.title);
        subtitle = (TextView) itemView.findViewById(android.R.id.text1);

        itemView.setOnClickListener(new AlbumClickListener(this, adapter));
    }
}
