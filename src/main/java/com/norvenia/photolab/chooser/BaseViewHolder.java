/*
 * Common view holder for the multi-choice grid: it styles the position label found at
 * android.R.id.text1 in the regular typeface and leaves clicks unhandled.
 */
package com.norvenia.photolab.chooser;

import android.view.View;
import android.widget.TextView;

import com.norvenia.photolab.adapters.ItemViewHolder;
import com.norvenia.photolab.controls.statedview.StatedView;
import com.norvenia.photolab.utils.FontUtils;

public class BaseViewHolder extends ItemViewHolder {
    final MultiChoiceAdapter adapter;
    public TextView textView;

    public BaseViewHolder(MultiChoiceAdapter adapter, View itemView) {
        this(adapter, itemView, null, null);
    }

    public BaseViewHolder(MultiChoiceAdapter adapter, View itemView,
                          View clickable, StatedView statedView) {
        super(itemView, clickable, statedView);
        this.adapter = adapter;
        // Every item layout given to this holder must contain a TextView with id
        // android.R.id.text1, or the typeface call below fails on null.
        textView = (TextView) itemView.findViewById(android.R.id.text1);
        textView.setTypeface(FontUtils.getRegularTypeface(adapter.appContext));
    }

    @Override
    public void onClick(View view) {
        // does nothing
    }

    @Override
    public boolean onLongClick(View view) {
        // does nothing
        return false;
    }

}
