/*
 * Image button with a checked flag that is merged into its drawable state, so selector drawables
 * can react to state_checked.
 */
package com.norvenia.photolab.controls.statedview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class StatedImageButton extends ImageButton implements StatedView {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public StatedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshing only on a change avoids rebuilding the drawable state when the same value is
        // set again.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
