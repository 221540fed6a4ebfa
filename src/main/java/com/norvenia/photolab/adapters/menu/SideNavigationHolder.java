/*
 * Holds one navigation cell: the root view, cast to StatedFrameLayout, and its text1 title. The
 * title gets the header typeface on tablet layouts and the regular one otherwise, based on the
 * adapter's flag. The constructor also sends clicks on the cell to SideNavigationClickListener.
 */
package com.norvenia.photolab.adapters.menu;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvenia.photolab.controls.statedview.StatedFrameLayout;
import com.norvenia.photolab.utils.FontUtils;

public final class SideNavigationHolder extends RecyclerView.ViewHolder {

    final SideNavigationAdapter adapter;

    public StatedFrameLayout frame;
    public TextView title;

    public SideNavigationHolder(SideNavigationAdapter adapter, View cell) {
        super(cell);
        this.adapter = adapter;
        frame = (StatedFrameLayout) cell;
        title = (TextView) cell.findViewById(android.R.id.text1);
        Typeface font = adapter.isTablet ? FontUtils.getHeaderTypeface(adapter.context) : FontUtils.getRegularTypeface(adapter.context);
        title.setTypeface(font);
        cell.setOnClickListener(new SideNavigationClickListener(this, adapter));
    }

}
