/*
 * Adds multiple selection on top of TemplateAdapter. Selected positions are kept by a
 * SelectionHelper, restored from and saved to a bundle under one key, and marked on each holder as
 * it is bound. The adapter remembers its RecyclerView between attach and detach, so new holders
 * can get selection listeners and clearing the selection can reach the visible rows.
 */
package com.norvenia.photolab.adapters.menu;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.SelectionCallback;
import com.norvenia.photolab.adapters.SelectionHelper;
import com.norvenia.photolab.utils.AppUtils;

import java.util.ArrayList;

public class MultiChoiceAdapter extends TemplateAdapter {

    private final static String TAG = AppUtils.getTag(MultiChoiceAdapter.class);

    /**
     * Key for the saved list of selected positions. It is built from the class tag, so save and
     * restore use the same key.
     */
    private final static String STATE_KEY = TAG.toLowerCase() + "_multi_choice_list";

    private final SelectionHelper<TemplateViewHolder> choices;

    private RecyclerView recyclerView = null;

    public MultiChoiceAdapter(Context context, Bundle state, int targetSize, SelectionCallback callback) {
        super(context, targetSize);
        ArrayList<Integer> positions = state == null
                ? null : state.getIntegerArrayList(STATE_KEY);
        // An empty saved list is treated like no saved list, so the helper receives null in both
        // cases.
        positions = positions == null || positions.size() <= 0 ? null : positions;
        choices = new SelectionHelper<>(this, callback, positions);
    }

    public void saveState(Bundle outState) {
        choices.saveState(outState, STATE_KEY);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public TemplateViewHolder inflateHolder(ViewGroup parent, int viewType) {
        TemplateViewHolder holder = super.inflateHolder(parent, viewType);
        // Holders created while detached get no selection listeners, and this class does not add
        // them later.
        if(recyclerView != null) {
            choices.attachListeners(recyclerView, holder);
        }
        return holder;
    }

    @Override
    public void bindHolder(TemplateViewHolder holder, int position, Cursor cursor) {
        super.bindHolder(holder, position, cursor);
        // Runs after the base bind on every bind, so a recycled holder shows the checked state of
        // its new position.
        choices.updateChecked(holder, position);
    }

    public void clearSelection() {
        // Passes the current RecyclerView, which is null while detached.
        choices.clearSelection(recyclerView);
    }

    public ArrayList<Integer> getSelectedItems() {
        return choices.getSelectedPositions();
    }
}
