/*
 * Grid layout manager in which chosen adapter positions stretch across all columns; the positions
 * live in a set that FullSpanSizeLookup reads on each span query.
 */
package com.norvenia.photolab.controls.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import java.util.HashSet;
import java.util.Set;

public class FullSpanGridLayoutManager extends GridLayoutManager {
    /**
     * Positions are stored as given and are not shifted when items are inserted or removed; the
     * getter returns this live set itself.
     */
    final Set<Integer> fullSpanPositions = new HashSet<>();

    public FullSpanGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setSpanSizeLookup(new FullSpanSizeLookup(this));
    }

    public void addFullSpan(int position) {
        fullSpanPositions.add(position);
    }

    public void removeFullSpan(int position) {
        fullSpanPositions.remove(position);
    }

    public Set<Integer> getFullSpanPositions() {
        return fullSpanPositions;
    }
}
