/*
 * Handles taps on the category grid of TemplateGroupListFragment: it reads the tapped group's row
 * from the category cursor, logs the choice and asks MainActivity to show that category.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.norvenia.photolab.activities.MainActivity;
import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class CategoryClickListener implements HolderAction {
    final TemplateGroupListFragment fragment;

    CategoryClickListener(TemplateGroupListFragment fragment) {
        this.fragment = fragment;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        FragmentActivity activity = fragment.getActivity();
        // Taps that arrive while the activity is closing, the fragment is paused or its adapters
        // are not yet built are dropped.
        if (AppUtils.isFinishingOrDestroyed(activity) || !fragment.isResumed() || fragment.groupAdapter == null || fragment.categoryAdapter == null) {
            return;
        }

        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The grid shows a combined adapter, so the flat position is first turned into a position
        // inside its sub-adapter before the category adapter is queried.
        final int positionInGroup = fragment.groupAdapter.resolveItem(position).positionInGroup;
        if (fragment.categoryAdapter.isSelectable(positionInGroup)) {
            int groupId = (int) fragment.categoryAdapter.getItemId(positionInGroup);
            Cursor cursor = fragment.categoryAdapter.getCursorAt(positionInGroup);
            if (cursor != null) {
                // Column 4 is passed on as the news value and column 1 as the group name when the
                // template list arguments are built.
                int news = cursor.getInt(4);
                final String groupName = cursor.getString(1);
                Bundle args = TemplateListFragment.createArguments(activity, groupId, groupName, news);

                if (!TextUtils.isEmpty(groupName)) {
                    AnalyticsEvent.categorySelected(activity, groupName, AnalyticsEvent.CategorySelectedFrom.CATEGORIES);
                }

                ((MainActivity) activity).showCategory(groupId, args);
            }
        }
    }
}
