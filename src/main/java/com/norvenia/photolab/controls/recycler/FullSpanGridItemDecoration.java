/*
 * Grid spacing that leaves full-width items flush: a view whose span size equals this decoration's
 * spanCount gets zero offsets, and every other view gets the spacing computed by
 * GridSpacingDecoration.
 */
package com.norvenia.photolab.controls.recycler;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FullSpanGridItemDecoration extends GridSpacingDecoration {

    public FullSpanGridItemDecoration(int spanCount, int spacing, boolean includeEdge, int edge) {
        super(spanCount, spacing, includeEdge, edge);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires a GridLayoutManager, and the spanCount given here must equal the
        // manager's count for full-span items to match.
        if (((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize() == spanCount) {
            outRect.set(0, 0, 0, 0);
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
