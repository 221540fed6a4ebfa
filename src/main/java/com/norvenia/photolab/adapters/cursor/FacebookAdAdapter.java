/*
 * Presents a ChooserBase delegate as a one-row section of a grouped list. The delegate is built in
 * the constructor and receives the grouped adapter when an observer registers. On unregister it is
 * dropped, and after that every method falls back to an empty result: no row, no holder and no
 * listener. Holder creation, binding and listener wiring are all handed to the delegate.
 */
package com.norvenia.photolab.adapters.cursor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.ChooserBase;
import com.norvenia.photolab.adapters.ChooserDefault;
import com.norvenia.photolab.adapters.ChooserListener;
import com.norvenia.photolab.adapters.ChooserViewHolder;
import com.norvenia.photolab.adapters.GroupedRecyclerAdapter;
import com.norvenia.photolab.loader.NoOpStateHolder;
import com.norvenia.qtphotolabpro.R;

public class FacebookAdAdapter extends PositionedAdapter {

    private final int adCellId;

    private ChooserBase delegate;

    public FacebookAdAdapter(Context context, Bundle state) {
        // Stable item id for the single row. It is read once from an integer resource, so every
        // bind reports the same id.
        adCellId = context.getResources().getInteger(R.integer.adapter_id_facebook_ad_cell);
        // The second argument is derived from the incoming state bundle, which may be null.
        delegate = new ChooserDefault(context, NoOpStateHolder.hasSavedState(state));
    }

    public void saveState(Bundle state) {
        NoOpStateHolder.restoreState(state);
    }

    @Override
    public void registerObserver(GroupedRecyclerAdapter adapter) {
        super.registerObserver(adapter);
        if(delegate != null) {
            delegate.setAdapter(adapter);
        }
    }

    @Override
    public void unregisterObserver(GroupedRecyclerAdapter adapter) {
        super.unregisterObserver(adapter);
        if(delegate != null) {
            // The delegate is detached from the grouped adapter and then released. Nothing in this
            // class creates a new one, so unregistering is final.
            delegate.setAdapter(null);
            delegate = null;
        }
    }

    @Override
    public void setPosition(int position) {
        if(delegate != null) {
            delegate.setPosition(position);
        }
    }

    @Override
    public int getPosition() {
        return delegate == null ? RecyclerView.NO_POSITION : delegate.getItemCount();
    }

    @Override
    public int getItemCount() {
        // One row while the delegate exists and its count is not -1. Zero rows after unregister,
        // or while the delegate reports -1.
        return delegate == null || delegate.getItemCount() == -1 ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return adCellId;
    }

    @Override
    public boolean isSelectable(int position) {
        return false;
    }

    @Override
    public char getViewTypeInGroup(int position) {
        return 0;
    }

    public ChooserViewHolder createCellHolder(ViewGroup parent, int viewType) {
        // Returns null once the delegate has been released.
        return delegate == null ? null : delegate.getHolderFor(parent);
    }

    public void bindCell(ChooserViewHolder holder, int position) {
        if(delegate != null) {
            // Only the holder is passed on; the position is not used by this section.
            delegate.setHolder(holder);
        }
    }

    public void setCellListener(ChooserListener listener) {
        if(delegate != null) {
            delegate.setListener(listener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder reaching this section was made by createCellHolder.
        bindCell((ChooserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCellHolder(parent, viewType);
    }
}
