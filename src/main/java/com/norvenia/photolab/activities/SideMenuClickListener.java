/*
 * Handles clicks in the side panel list: it maps the flat position to the owning group adapter and
 * the position within it, opens a navigation page or a category, then closes the drawer.
 */
package com.norvenia.photolab.activities;

import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.AdapterPosition;
import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.chooser.TemplateListFragment;
import com.norvenia.photolab.utils.AppUtils;

class SideMenuClickListener implements HolderAction {

    final MainActivity activity;

    SideMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // NO_POSITION means the holder is no longer bound to an item, so there is nothing to
        // resolve.
        if (AppUtils.isFinishingOrDestroyed(activity) || position == RecyclerView.NO_POSITION) return;

        AdapterPosition item = activity.sidePanelAdapter.resolveItem(position);
        // Groups are compared by identity; header and group title rows match neither branch and
        // only close the panel.
        if (item.group == activity.navigationAdapter) {
            activity.showPage(activity.navigationAdapter.getPage(item.positionInGroup));
        } else if (item.group == activity.categoryAdapter) {
            int groupId = activity.categoryAdapter.getCategoryId(item.positionInGroup);
            activity.showCategory(groupId, TemplateListFragment.createArguments(activity, groupId,
                    activity.categoryAdapter.getCategoryName(item.positionInGroup),
                    activity.categoryAdapter.getCategoryCount(item.positionInGroup)));
        }
        activity.sidePanel.close();
    }
}
