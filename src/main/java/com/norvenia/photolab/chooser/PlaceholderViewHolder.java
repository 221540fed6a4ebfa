package com.norvenia.photolab.chooser;

import android.view.View;

/**
 * Holder for the empty slots after the chosen images; it shows only the slot number.
 */
public class PlaceholderViewHolder extends BaseViewHolder {
    private MultiChoiceAdapter adapter;

    public PlaceholderViewHolder(MultiChoiceAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;
    }

    // PlaceholderViewHolder has no additional views since the entire placeholder UI is handled
    // by the BaseViewHolder.
}
