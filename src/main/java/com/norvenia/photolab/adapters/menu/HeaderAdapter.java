/*
 * A single, unselectable header row. The holder applies the header typeface when it is created, so
 * binding has nothing to do and the row never changes after that.
 */
package com.norvenia.photolab.adapters.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.qtphotolabpro.R;

public class HeaderAdapter extends NotifyingAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    public HeaderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one, and this class sends no change notices of its own.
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

    public HeaderHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View cell = inflater.inflate(R.layout.side_item_header, parent, false);
        return new HeaderHolder(context, cell);
    }

    /**
     * Empty because the header has no per-position content.
     */
    public void bindHeaderHolder(HeaderHolder holder, int position) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder here being made by createHeaderHolder.
        bindHeaderHolder((HeaderHolder) holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }
}
