/*
 * Holds one recent-media cell and passes its clicks to a HolderAction, if one is set.
 */
package com.norvenia.photolab.adapters;

import android.view.View;
import android.widget.ImageView;

import com.norvenia.photolab.controls.statedview.StatedView;

public class RecentViewHolder extends ItemViewHolder {
    public ImageView thumbnail;
    private final HolderAction clickListener;

    public RecentViewHolder(View view, HolderAction clickListener) {
        // The root view serves as both views the base class takes, and it is cast to StatedView,
        // so the layout root must be a StatedView.
        super(view, view, (StatedView) view);
        thumbnail = (ImageView) view.findViewById(android.R.id.icon);
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onItemClick(this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long clicks are not consumed.
        return false;
    }
}
