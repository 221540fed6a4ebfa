/*
 * Lists categories as selectable rows, one per GroupModel. The categories array is static, so
 * every instance shares the last array set and sees it even before its own setCategories call.
 * Titles come from a string array by category id, with a PRO marker added when pro labels should
 * be shown and the category is marked pro. setCategories refreshes the list and then runs the
 * onLoaded callback.
 */
package com.norvenia.photolab.adapters.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.models.GroupModel;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

public class SideCategoryAdapter extends NotifyingAdapter {

    final Context context;
    private final LayoutInflater inflater;
    private final String groupNames[];

    HolderAction listener;
    /**
     * Volatile, so an array set on one thread is seen by readers on other threads.
     */
    private static volatile GroupModel[] categories;

    private Runnable onLoaded;

    public SideCategoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        groupNames = context.getResources().getStringArray(R.array.group_names);
    }

    public boolean hasCategories() {
        return categories != null;
    }

    public void setCategories(GroupModel[] categories) {
        SideCategoryAdapter.categories = categories;
        // Goes through the grouped observer when one is registered. Otherwise it notifies this
        // adapter's own observers directly, so a list bound straight to this adapter still
        // refreshes.
        if (!notifyChanged()) {
            notifyDataSetChanged();
        }

        // Runs after the refresh, on the thread that called setCategories.
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    public String getCategoryName(int position) {
        // Returns null when no categories are set or the position is outside the array.
        return categories == null || position < 0 || position >= categories.length ? null : categories[position].name;
    }

    public String getGroupName(int groupId) {
        // Ids are 1-based: id 3 maps to groupNames[2]; out-of-range ids give null.
        return groupId < 1 || groupId > this.groupNames.length ? null : groupNames[groupId - 1];
    }

    public void setOnLoaded(Runnable onLoaded) {
        this.onLoaded = onLoaded;
    }

    public int getCategoryCount(int position) {
        // Returns 0 while no categories are set.
        return categories == null ? 0 : categories[position].count;
    }

    public int getCategoryId(int position) {
        return categories == null ? 0 : categories[position].id;
    }

    public int findCategoryPosition(int value) {
        if (categories != null) {
            // Scans from the end, so with duplicate ids the last matching index wins. Returns -1
            // when the id is absent or no categories are set.
            for (int i = categories.length - 1; i >= 0; i--) {
                if (categories[i].id == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.length;
    }

    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    @Override
    public char getViewTypeInGroup(int position) {
        return 0;
    }

    public SideCategoryHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View cell = inflater.inflate(R.layout.side_item_category, parent, false);
        return new SideCategoryHolder(this, cell);
    }

    public void bindCategoryHolder(SideCategoryHolder holder, int position) {
        // Binding only happens for positions below getItemCount, which is zero while categories is
        // null.
        GroupModel category = categories[position];
        // The marker needs both the app-wide setting and the category's own pro flag.
        boolean pro = AppUtils.shouldShowProLabels(context) && category.pro;

        String title = getGroupName(category.id);
        holder.title.setText(pro ? Html.fromHtml(title + "&nbsp&nbsp<font color='#ffb300'><small>PRO</small></font>") : title);

        // A count of zero or less hides the subtitle. Hiding it matters because a recycled holder
        // may still show an earlier count.
        if (category.count > 0) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText("+" + String.valueOf(category.count));
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener(HolderAction listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryHolder((SideCategoryHolder) holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

}
