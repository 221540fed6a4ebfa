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

class TemplateClickListener implements HolderAction {
    final TemplateGroupListFragment fragment;

    TemplateClickListener(TemplateGroupListFragment fragment) {
        this.fragment = fragment;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        FragmentActivity activity = fragment.getActivity();
        if (AppUtils.isFinishingOrDestroyed(activity) || !fragment.isResumed() || fragment.groupAdapter == null || fragment.categoryAdapter == null) {
            return;
        }

        final int itemId = holder.getAdapterPosition();
        if (itemId == RecyclerView.NO_POSITION) {
            return;
        }

        final int adapterPosition = fragment.groupAdapter.resolveItem(itemId).positionInGroup;
        if (fragment.categoryAdapter.isSelectable(adapterPosition)) {
            int groupId = (int) fragment.categoryAdapter.getItemId(adapterPosition);
            Cursor cursor = fragment.categoryAdapter.getCursorAt(adapterPosition);
            if (cursor != null) {
                int toolbarColor = cursor.getInt(4);
                final String templateName = cursor.getString(1);
                Bundle args = TemplateListFragment.createArguments(activity, groupId, templateName, toolbarColor);

                if (!TextUtils.isEmpty(templateName)) {
                    AnalyticsEvent.categorySelected(activity, templateName, AnalyticsEvent.CategorySelectedFrom.CATEGORIES);
                }

                ((MainActivity) activity).showCategory(groupId, args);
            }
        }
    }
}
