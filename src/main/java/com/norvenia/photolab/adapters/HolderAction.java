package com.norvenia.photolab.adapters;

import android.support.v7.widget.eb;

public interface HolderAction{
    void apply2(final eb viewHolder);
}
