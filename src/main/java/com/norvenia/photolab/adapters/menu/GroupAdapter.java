/*
 * Binds cursor rows of groups to cells that show a title, a "+count" label and an icon. Titles
 * come from a string array indexed by group id. Icons come from a shared bitmap cache keyed by
 * group id, and a GroupBitmapTask is started when the cache has no entry. Clicks reach the
 * listener stored here through GroupClickListener, which reads it via each holder's adapter
 * reference.
 */
package com.norvenia.photolab.adapters.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.BaseCursorAdapter;
import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.loader.GroupBitmapTask;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.qtphotolabpro.R;

public class GroupAdapter extends BaseCursorAdapter {
    final Context context;

    private final LayoutInflater inflater;
    private final BitmapCache<Integer> bitmapCache;
    private final String groupNames[];
    private final int targetSize;

    HolderAction listener;


    public GroupAdapter(Context context, int targetSize) {
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
        bitmapCache = BitmapCache.getInstance(context);
        groupNames = context.getResources().getStringArray(R.array.group_names);
        this.targetSize = targetSize;
    }

    public String getGroupName(int groupId) {
        // Group ids are 1-based: id 1 maps to the first array entry. Zero, negative ids and ids
        // past the array length give null.
        return groupId < 1 || groupId > this.groupNames.length ? null : groupNames[groupId - 1];
    }

    @Override
    public char getViewTypeInGroup(int position) {
        // Each position is its own view type, the position cast to char.
        return (char) position;
    }

    public GroupHolder createGroupHolder(ViewGroup parent, int viewType) {
        View cell = inflater.inflate(R.layout.templ_group_item, parent, false);
        return new GroupHolder(this, cell);
    }

    @SuppressLint("SetTextI18n")
    public void bindGroupHolder(GroupHolder holder, int position, Cursor cursor) {
        // Cursor column 0 holds the group id and column 4 the count used below.
        int groupId = cursor.getInt(0);
        holder.title.setText(getGroupName(groupId));

        int count = cursor.getInt(4);
        holder.count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The text is set even while hidden. A count of 3 shows as "+3", and a count of 0 hides
        // the label.
        holder.count.setText("+" + String.valueOf(count));

        RotateBitmap loaded = bitmapCache.get(groupId);
        // Called on every bind, before the cache result is used. On a cache miss, its result
        // decides whether a new task is started.
        boolean load = AbstractBitmapTask.cancelPreviousLoad(groupId, holder.icon);
        if(loaded != null) {
            holder.icon.setImageDrawable(loaded.getDrawable());
        }
        else if(load) {
            // Fetches the icon for this group at targetSize, with the shared cache and this
            // holder's icon as targets.
            new GroupBitmapTask(context, bitmapCache, holder.icon, targetSize, groupId, null).execute(new Integer[0]);
        }
    }

    @Override
    public void setListener(HolderAction listener) {
        this.listener = listener;
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position, Cursor cursor) {
        bindGroupHolder((GroupHolder) holder, position, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }
}
