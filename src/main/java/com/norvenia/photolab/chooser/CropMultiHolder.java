package com.norvenia.photolab.chooser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.adapters.ItemViewHolder;
import com.norvenia.photolab.controls.statedview.StatedView;

/**
 * View holder for an icon-and-text item whose root is also a StatedView; clicks go to the listener
 * when it is not null, and long clicks are not consumed.
 */
class CropMultiHolder extends ItemViewHolder {

    final ImageView imageView;
    final TextView textView;
    /**
     * May be null, in which case clicks do nothing.
     */
    HolderAction listener;

    CropMultiHolder(View itemView, HolderAction listener) {
        super(itemView, itemView, (StatedView) itemView);
        this.listener = listener;
        imageView = (ImageView) itemView.findViewById(android.R.id.icon);
        textView = (TextView) itemView.findViewById(android.R.id.text1);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
