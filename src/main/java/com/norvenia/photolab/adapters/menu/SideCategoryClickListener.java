/*
 * Forwards a click on a category cell to the listener stored on the holder's adapter, passing the
 * holder. Clicks are ignored while no listener is set.
 */
package com.norvenia.photolab.adapters.menu;

import android.view.View;

class SideCategoryClickListener implements View.OnClickListener {
    final SideCategoryHolder holder;
    final SideCategoryAdapter adapter;

    SideCategoryClickListener(SideCategoryHolder holder, SideCategoryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if(holder.adapter.listener != null) {
            holder.adapter.listener.onItemClick(holder);
        }
    }
}
