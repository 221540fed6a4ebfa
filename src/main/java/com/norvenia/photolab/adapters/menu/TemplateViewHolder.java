package com.norvenia.photolab.adapters.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenia.photolab.adapters.ItemViewHolder;
import com.norvenia.photolab.controls.statedview.StatedView;
import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.qtphotolabpro.R;

/**
 * Holds the views of one template cell, whose root is both the click target and a StatedView, so
 * the templ_item root must implement StatedView. The preview height is forced to the adapter's
 * thumbSize, and clicks go to the adapter's listener as it is at click time, so a listener set
 * after holders exist still receives them.
 */
public class TemplateViewHolder extends ItemViewHolder {
    final TemplateAdapter adapter;
    public final ImageView preview;
    public final TextView title;
    public final View newIcon, animatedIcon, faceIcon, favoriteIcon;

    public TemplateViewHolder(TemplateAdapter adapter, View cell) {
        super(cell, cell, (StatedView) cell);
        this.adapter = adapter;
        preview = (ImageView) cell.findViewById(android.R.id.primary);
        // Sets the height on the existing layout params before the cell is attached, so every
        // preview is thumbSize tall.
        preview.getLayoutParams().height = adapter.thumbSize;
        title = (TextView) cell.findViewById(android.R.id.title);
        title.setTypeface(FontUtils.getRegularTypeface(adapter.context));
        newIcon = cell.findViewById(R.id.icon_new);
        animatedIcon = cell.findViewById(R.id.icon_animated);
        faceIcon = cell.findViewById(R.id.icon_face_detection);
        favoriteIcon = cell.findViewById(R.id.icon_favorite);
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long clicks are not consumed.
        return false;
    }
}
