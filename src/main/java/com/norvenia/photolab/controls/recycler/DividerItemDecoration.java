/*
 * RecyclerView decoration that reserves room after each item and draws the divider drawable there.
 * The room is below the item for VERTICAL and to its right for any other orientation. Drawing goes
 * through the overridable drawDivider, which gets the item's adapter position, so subclasses can
 * skip or change individual dividers.
 */
package com.norvenia.photolab.controls.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;

    public DividerItemDecoration(int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The reserved room equals the divider's intrinsic height here, or its intrinsic width
            // in the horizontal branch.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts just past the child's bottom margin and follows its
                // translation, so it moves with items during animations. Child bottom 200, margin
                // 8 and divider height 2 give bounds from 208 to 210.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // It spans the parent's width inside the parent's padding.
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            // The position can be RecyclerView.NO_POSITION for a child that is being removed.
            drawDivider(c, divider, parent.getChildAdapterPosition(child));
        }
    }

    /**
     * The default draws every divider; override it to filter dividers by position.
     */
    public void drawDivider(Canvas c, Drawable divider, int position) {
        divider.draw(c);
    }
}
