/*
 * RecyclerView adapter backed by a Cursor: item count, stable ids from the "_id" column and
 * binding all read the cursor after moving it to the requested position. A CursorDataObserver
 * registered on the current cursor sets the shared valid flag when the data changes or is
 * invalidated. swapCursor moves that observer to the new cursor. Subclasses implement only
 * bindHolder, which gets the cursor already positioned.
 */
package com.norvenia.photolab.adapters;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.menu.NotifyingAdapter;

public abstract class BaseCursorAdapter<VH extends RecyclerView.ViewHolder> extends NotifyingAdapter<VH> {

    /**
     * Package-private so CursorDataObserver can set it; while it is false the count is zero and
     * onBindViewHolder throws.
     */
    boolean valid;
    private Cursor cursor;

    private int idColumn;
    private DataSetObserver observer;

    public BaseCursorAdapter(Cursor cursor) {
        this.cursor = cursor;
        this.valid = cursor != null;
        // getColumnIndex gives -1 when there is no "_id" column, whereas swapCursor uses
        // getColumnIndexOrThrow and fails instead.
        this.idColumn = this.valid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorDataObserver(this);
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.observer);
        }
        // Ids come from "_id", so RecyclerView can match items across a full notifyDataSetChanged.
        setHasStableIds(true);
    }

    public boolean isDataValid() {
        return this.valid;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        if (this.valid && this.cursor != null) {
            return this.cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        if (this.valid && this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getLong(this.idColumn);
        } else {
            return RecyclerView.NO_ID;
        }
    }

    @Override
    public boolean isSelectable(int position){
        if (position < 0 || !isDataValid()) {
            return false;
        }

        Cursor cursor = getCursor();
        if (cursor == null) {
            return false;
        }

        if (position >= cursor.getCount()) {
            return false;
        }

        return true;
    }

    /**
     * Returns the adapter's own cursor moved to position, or null when the data is invalid or the
     * move fails; any later move also changes what the caller holds.
     */
    public Cursor getCursorAt(int position) {
        Cursor cursor = null;
        if (this.valid && this.cursor != null) {
            if (this.cursor.moveToPosition(position)) {
                cursor = this.cursor;
            }
        }
        return cursor;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (this.valid) {
            if (this.cursor.moveToPosition(position)) {
                bindHolder(viewHolder, position, cursor);
            } else {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        } else {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
    }

    public abstract void bindHolder(VH viewHolder, int position, Cursor cursor);

    public Cursor swapCursor(Cursor newCursor) {
        return swapCursor(newCursor, true);
    }

    /**
     * Returns the previous cursor without closing it, leaving closing to the caller; passing the
     * current cursor returns null and changes nothing.
     */
    public Cursor swapCursor(Cursor newCursor, boolean notify) {
        if (newCursor == this.cursor) {
            return null;
        }

        Cursor oldCursor = this.cursor;
        if (oldCursor != null && this.observer != null) {
            oldCursor.unregisterDataSetObserver(this.observer);
        }

        this.cursor = newCursor;

        if (this.cursor != null) {
            if (this.observer != null) {
                this.cursor.registerDataSetObserver(this.observer);
            }
            this.idColumn = newCursor.getColumnIndexOrThrow("_id");
            this.valid = true;
        } else {
            this.idColumn = -1;
            this.valid = false;
        }

        // When notifyChanged returns false, the adapter falls back to a full notifyDataSetChanged.
        if (notify && !super.notifyChanged()) {
            notifyDataSetChanged();
        }

        return oldCursor;
    }


}
