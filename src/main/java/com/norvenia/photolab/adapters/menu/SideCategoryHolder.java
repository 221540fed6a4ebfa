/*
 * Holds the title and subtitle views of one category cell, found by the ids text1 and text2, and
 * gives both the regular typeface once at creation. Clicks on the whole cell go to
 * SideCategoryClickListener, which reaches the adapter's listener through this holder.
 */
package com.norvenia.photolab.adapters.menu;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvenia.photolab.utils.FontUtils;

public final class SideCategoryHolder extends RecyclerView.ViewHolder {
    final SideCategoryAdapter adapter;
    public TextView title;
    public TextView subtitle;

    public SideCategoryHolder(SideCategoryAdapter adapter, View cell) {
        super(cell);
        this.adapter = adapter;
        Typeface font = FontUtils.getRegularTypeface(adapter.context);
        title = (TextView) cell.findViewById(android.R.id.text1);
        title.setTypeface(font);
        subtitle = (TextView) cell.findViewById(android.R.id.text2);
        subtitle.setTypeface(font);
        cell.setOnClickListener(new SideCategoryClickListener(this, adapter));
    }

}
