/*
 * Observer on BaseCursorAdapter's cursor: onChanged marks the adapter valid and onInvalidated
 * marks it invalid. Each then refreshes it through notifyChanged, falling back to
 * notifyDataSetChanged when that returns false.
 */
package com.norvenia.photolab.adapters;

import android.database.DataSetObserver;

class CursorDataObserver extends DataSetObserver {

    final BaseCursorAdapter adapter;

    CursorDataObserver(BaseCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        this.adapter.valid = true;
        if (!this.adapter.notifyChanged()) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        this.adapter.valid = false;
        if (!this.adapter.notifyChanged()) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
