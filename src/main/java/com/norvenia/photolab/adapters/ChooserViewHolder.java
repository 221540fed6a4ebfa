package com.norvenia.photolab.adapters;

import android.support.v7.widget.RecyclerView;

public class ChooserViewHolder extends RecyclerView.ViewHolder {

    protected ChooserViewHolder() {
        super(null);
    }
}
