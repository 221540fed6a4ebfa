/*
 * Gives positions in the manager's set the full span count and every other position 1, so with 3
 * columns a listed position takes all 3 spans.
 */
package com.norvenia.photolab.controls.recycler;

import android.support.v7.widget.GridLayoutManager;

class FullSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final FullSpanGridLayoutManager layoutManager;

    FullSpanSizeLookup(FullSpanGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return layoutManager.fullSpanPositions.contains(position) ? layoutManager.getSpanCount() : 1;
    }
}
