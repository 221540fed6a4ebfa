/*
 * Shows one text row while ticker text is set and no row while it is null or empty. setTickerText
 * is the only way to move the row. It stores the text and, through the base setPosition, places
 * the row at 0 or removes it, which sends the matching insert or remove notice. The holder's
 * TextView receives the stored text on each bind.
 */
package com.norvenia.photolab.adapters.cursor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.qtphotolabpro.R;

public class SeasonalTickerAdapter extends PositionedAdapter {

    private final LayoutInflater inflater;

    private final int tickerId;

    private String tickerText;

    public SeasonalTickerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        tickerId = context.getResources().getInteger(R.integer.adapter_id_seasonal_ticker);
    }

    public boolean setTickerText(String tickerText) {
        // Null and empty count as the same value, so swapping one for the other reports no change;
        // otherwise the two strings are compared with equals.
        boolean changed = TextUtils.isEmpty(tickerText)
                ? !TextUtils.isEmpty(this.tickerText)
                : !tickerText.equals(this.tickerText);
        if(changed) {
            this.tickerText = tickerText;
            // Calls the base method because this class's own override throws. Going from "A" to
            // "B" keeps position 0, so the base sends no notice for that change.
            super.setPosition(TextUtils.isEmpty(this.tickerText) ? RecyclerView.NO_POSITION : 0);
        }
        return changed;
    }

    @Override
    public void setPosition(int position) {
        // Outside callers cannot move the row; its position follows the text only.
        throw new UnsupportedOperationException("Static position 0!");
    }

    @Override
    public int getItemCount() {
        return TextUtils.isEmpty(tickerText) ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return tickerId;
    }

    @Override
    public boolean isSelectable(int position) {
        return false;
    }

    @Override
    public char getViewTypeInGroup(int position) {
        return 0;
    }

    public SeasonalTickerHolder createTickerHolder(ViewGroup parent, int viewType) {
        View cell = inflater.inflate(R.layout.seasonal_ticker, parent, false);
        return new SeasonalTickerHolder(cell);
    }

    public void bindTickerHolder(SeasonalTickerHolder holder, int position) {
        holder.text.setText(tickerText);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTickerHolder((SeasonalTickerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTickerHolder(parent, viewType);
    }
}
