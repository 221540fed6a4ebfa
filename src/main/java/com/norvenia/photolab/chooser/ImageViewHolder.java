/*
 * Holder for a filled slot: the root view must be a StatedFrameLayout, which serves as both the
 * clickable view and the stated view, with the thumbnail in android.R.id.icon.
 */
package com.norvenia.photolab.chooser;

import android.view.View;
import android.widget.ImageView;

import com.norvenia.photolab.controls.statedview.StatedFrameLayout;
import com.norvenia.photolab.controls.statedview.StatedView;

public class ImageViewHolder extends BaseViewHolder {
    public StatedFrameLayout frame;
    public ImageView imageView;

    public ImageViewHolder(MultiChoiceAdapter adapter, View itemView) {
        super(adapter, itemView, itemView, (StatedView) itemView);
        frame = (StatedFrameLayout) itemView;
        imageView = (ImageView) itemView.findViewById(android.R.id.icon);
    }
}
