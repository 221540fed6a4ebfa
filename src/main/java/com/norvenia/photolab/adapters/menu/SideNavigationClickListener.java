/*
 * Forwards a click on a navigation cell to the listener stored on the holder's adapter, passing
 * the holder. Nothing happens while no listener is set.
 */
package com.norvenia.photolab.adapters.menu;

import android.view.View;

class SideNavigationClickListener implements View.OnClickListener {
    final SideNavigationHolder holder;
    final SideNavigationAdapter adapter;

    SideNavigationClickListener(SideNavigationHolder holder, SideNavigationAdapter adapter) {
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
