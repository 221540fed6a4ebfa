/*
 * A section with zero rows. It reports nothing selectable, returns null from holder creation and
 * ignores binding, so it takes up no space in a grouped list.
 */
package com.norvenia.photolab.adapters.cursor;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class PlaceholderAdapter extends PositionedAdapter<RecyclerView.ViewHolder> {

    public PlaceholderAdapter() {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public boolean isSelectable(int position) {
        return false;
    }

    @Override
    public char getViewTypeInGroup(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
