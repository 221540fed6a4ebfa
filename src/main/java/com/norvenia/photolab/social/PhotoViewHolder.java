/*
 * Holds one grid cell, whose root is the checkable frame and whose child with id
 * android.R.id.primary shows the thumbnail.
 */
package com.norvenia.photolab.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.norvenia.photolab.controls.statedview.StatedFrameLayout;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    final PhotoAdapter adapter;
    public final ImageView photoImage;
    public final StatedFrameLayout itemFrame;

    public PhotoViewHolder(final PhotoAdapter adapter, final View containerView) {
        super(containerView);
        this.adapter = adapter;
        // The item layout's root must be a StatedFrameLayout, or this cast throws.
        itemFrame = (StatedFrameLayout) containerView;
        photoImage = (ImageView) containerView.findViewById(android.R.id.primary);
        // Each holder gets its own listener, which looks up the adapter's item listener on every
        // click.
        containerView.setOnClickListener(new PhotoItemClickListener(this, adapter));
    }
}
