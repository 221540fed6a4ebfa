/*
 * A LinearLayoutManager subclass that only forwards its constructor arguments and adds no behavior
 * of its own.
 */
package com.norvenia.photolab.controls.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class SmoothScrollerManager extends LinearLayoutManager {

    public SmoothScrollerManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
