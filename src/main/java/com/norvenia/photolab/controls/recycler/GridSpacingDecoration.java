/*
 * Computes per-item offsets so grid columns keep equal widths with even gaps: horizontal insets
 * come from the item's column, vertical insets from its row, and the first and last rows take the
 * edge value.
 */
package com.norvenia.photolab.controls.recycler;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    protected final int spanCount;
    protected final int spacing;
    protected final boolean includeEdge;
    protected final int edge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int edge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
        int column = params.getSpanIndex();
        // Rows come from the span size lookup, so a full-span item forms a row of its own.
        int row = lookup.getSpanGroupIndex(params.getViewLayoutPosition(), spanCount);
        // Row index of the adapter's last item; that row gets the edge inset at the bottom instead
        // of the spacing.
        int lastRow = lookup.getSpanGroupIndex(state.getItemCount() - 1, spanCount);

        if (includeEdge) {
            // Each column gives up part of the gap in proportion to its index; with spanCount 3
            // and spacing 12, columns get left/right of 12/4, 8/8 and 4/12 here, and 0/8, 4/4 and
            // 8/0 in the branch below, so every column loses the same width.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        outRect.top = row == 0 ? edge : 0;
        outRect.bottom = row == lastRow ? edge : spacing;
    }
}
