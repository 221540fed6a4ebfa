/*
 * Sets the typeface of a group-title cell once, when the holder is created: the header typeface on
 * tablet layouts, the regular one otherwise. The title view must have the id text1.
 */
package com.norvenia.photolab.adapters.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvenia.photolab.utils.FontUtils;

public class GroupTitleHolder extends RecyclerView.ViewHolder {
    public GroupTitleHolder(Context context, View cell, boolean tablet) {
        super(cell);
        TextView title = (TextView) cell.findViewById(android.R.id.text1);
        Typeface font = tablet ? FontUtils.getHeaderTypeface(context) : FontUtils.getRegularTypeface(context);
        title.setTypeface(font);
    }
}
