/*
 * Caches the views of one group cell and gives the title and count the regular typeface. The icon,
 * title and count are found by platform ids, so the layout must use those ids. The badge field is
 * always null. The constructor also sends clicks on the whole cell to GroupClickListener.
 */
package com.norvenia.photolab.adapters.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenia.photolab.utils.FontUtils;

public class GroupHolder extends RecyclerView.ViewHolder {
    final GroupAdapter adapter;
    public final ImageView icon, badge;
    public final TextView title, count;

    public GroupHolder(GroupAdapter adapter, View cell) {
        super(cell);
        this.adapter = adapter;
        title = (TextView) cell.findViewById(android.R.id.title);
        title.setTypeface(FontUtils.getRegularTypeface(adapter.context));
        icon = (ImageView) cell.findViewById(android.R.id.primary);
        count = (TextView) cell.findViewById(android.R.id.text1);
        count.setTypeface(FontUtils.getRegularTypeface(adapter.context));
        badge = null;

        cell.setOnClickListener(new GroupClickListener(this, adapter));
    }
}
