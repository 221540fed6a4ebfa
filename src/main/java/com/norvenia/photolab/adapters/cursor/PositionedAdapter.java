/*
 * Base adapter that keeps one position and turns each change of it into a single notice to the
 * registered observer. Moving to no position becomes a remove, moving from none becomes an insert,
 * and moving between two positions becomes a range change.
 */
package com.norvenia.photolab.adapters.cursor;

import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.menu.NotifyingAdapter;

public abstract class PositionedAdapter<VH extends RecyclerView.ViewHolder> extends NotifyingAdapter<VH> {

    protected int position = RecyclerView.NO_POSITION;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        int oldPosition = this.position;
        // Every negative value is normalised to NO_POSITION, so -5 and -1 are stored alike.
        this.position = position < 0 ? RecyclerView.NO_POSITION : position;
        // Setting the same position again sends no notice.
        if (oldPosition != this.position) {
            if (this.position == RecyclerView.NO_POSITION) {
                super.notifyRemoved(oldPosition);
            } else if (oldPosition == RecyclerView.NO_POSITION) {
                super.notifyInserted(this.position);
            } else {
                // refresh every item between the old and the new position
                int start = oldPosition < this.position ? oldPosition : this.position;
                int end = oldPosition < this.position ? this.position : oldPosition;
                // Example: moving from 2 to 5 gives start 2, end 5, and a range change of 4 items
                // starting at 2.
                super.notifyRangeChanged(start, end - start + 1);
            }
        }
    }
}
