/*
 * Lists apps as share targets from ResolveInfo entries, showing each app's icon and label with the
 * app typeface. The click listener and typeface are package-visible so ShareViewHolder can read
 * them when it builds each row.
 */
package com.norvenia.photolab.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.qtphotolabpro.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> {

    final HolderAction clickListener;
    final Typeface typeface;

    private final List<ResolveInfo> items;
    private final LayoutInflater inflater;
    private final PackageManager packageManager;

    public ShareAdapter(Context context, List<ResolveInfo> items, HolderAction clickListener) {

        super();

        this.inflater = LayoutInflater.from(context);
        this.packageManager = context.getPackageManager();

        this.items = items;
        this.clickListener = clickListener;
        this.typeface = FontUtils.getTypeface(context);

        // Ids equal positions, so they stay stable only while the list is neither reordered nor
        // changed.
        super.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The list is used as given, so it must be non-null.
        return items.size();
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.share_item, parent, false);
        return new ShareViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        ResolveInfo info = items.get(position);
        // Icon and label are loaded through the PackageManager on every bind; nothing is cached.
        holder.icon.setImageDrawable(info.loadIcon(packageManager));
        holder.label.setText(info.loadLabel(packageManager));
    }
}
