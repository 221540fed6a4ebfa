/*
 * A one-row section that inflates the group-title cell. The row is not selectable, and binding
 * changes nothing because the holder sets its typeface when created. The tablet flag is read once
 * from resources and passed to each holder to pick the title typeface.
 */
package com.norvenia.photolab.adapters.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.qtphotolabpro.R;

public class GroupTitleAdapter extends NotifyingAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    private final boolean isTablet;

    public GroupTitleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Read only in the constructor, so the flag stays fixed for this adapter's life.
        isTablet = context.getResources().getBoolean(R.bool.tablet_layouts);
    }

    @Override
    public int getItemCount() {
        // Always exactly one title row, whatever the data.
        return 1;
    }

    @Override
    public boolean isSelectable(int position) {
        return false;
    }

    @Override
    public char getViewTypeInGroup(int position) {
        return 0;
    }

    public GroupTitleHolder createTitleHolder(ViewGroup parent, int viewType) {
        View cell = inflater.inflate(R.layout.side_item_group_title, parent, false);
        return new GroupTitleHolder(context, cell, isTablet);
    }

    /**
     * Left empty: the row has no per-position content to update.
     */
    public void bindTitleHolder(GroupTitleHolder holder, int position) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder here being made by createTitleHolder.
        bindTitleHolder((GroupTitleHolder) holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTitleHolder(parent, viewType);
    }
}
