/*
 * Adds spacing in a linear list: each item gets the gap after it along the scroll axis, while the
 * left, top, right and bottom values pad the list's two ends and both cross-axis sides.
 */
package com.norvenia.photolab.controls.recycler;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public SpacingItemDecoration(int spacing, int left, int top, int right, int bottom) {
        this.spacing = spacing;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean first = position == 0;
        boolean last = position == state.getItemCount() - 1;
        // The cast requires a LinearLayoutManager or a subclass of it.
        if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // Horizontal with 3 items: the first gets left and spacing, the middle 0 and spacing,
            // the last 0 and right; top and bottom apply to every item.
            outRect.set(first ? left : 0, top, last ? right : spacing, bottom);
        } else {
            outRect.set(left, first ? top : 0, right, last ? bottom : spacing);
        }
    }
}
