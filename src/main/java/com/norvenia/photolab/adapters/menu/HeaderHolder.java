/*
 * Gives the text1 view of a header cell the header typeface once, at creation. Nothing is rebound
 * later, so the typeface stays for the holder's whole life.
 */
package com.norvenia.photolab.adapters.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvenia.photolab.utils.FontUtils;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public HeaderHolder(Context context, View cell) {
        super(cell);
        TextView title = (TextView) cell.findViewById(android.R.id.text1);
        Typeface font = FontUtils.getHeaderTypeface(context);
        title.setTypeface(font);
    }
}
