/*
 * A section adapter that does nothing. It has zero items, never reports a selectable row, returns
 * null from holder creation and binds nothing, so it adds no rows when placed in a grouped list.
 */
package com.norvenia.photolab.adapters.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class DefaultAdapter extends NotifyingAdapter<RecyclerView.ViewHolder> {

    public DefaultAdapter(Context context, int adapterId) {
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
