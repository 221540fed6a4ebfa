/*
 * Holds a ticker row whose inflated root view is itself the TextView, so the layout root must be a
 * TextView.
 */
package com.norvenia.photolab.adapters.cursor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class SeasonalTickerHolder extends RecyclerView.ViewHolder {

    public final TextView text;

    public SeasonalTickerHolder(View cell) {
        super(cell);
        text = (TextView) cell;
    }
}
