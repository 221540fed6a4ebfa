/*
 * Forwards a click on a group cell to the listener stored on the holder's adapter, passing the
 * holder. Clicks do nothing while no listener is set.
 */
package com.norvenia.photolab.adapters.menu;

import android.view.View;

class GroupClickListener implements View.OnClickListener {
    final GroupHolder holder;
    final GroupAdapter adapter;

    GroupClickListener(GroupHolder holder, GroupAdapter adapter) {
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
