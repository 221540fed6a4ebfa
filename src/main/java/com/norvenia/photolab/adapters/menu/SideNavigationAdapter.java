/*
 * Lists the side-navigation pages as selectable rows. The page count and the page for each
 * position come from MainPage. Each row shows the page's title with its icon to the left. The
 * listener stored here is read on click, through the holder's adapter reference, by
 * SideNavigationClickListener.
 */
package com.norvenia.photolab.adapters.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.models.MainPage;
import com.norvenia.qtphotolabpro.R;

public class SideNavigationAdapter extends NotifyingAdapter {

    final Context context;

    private final int pageCount;

    private final LayoutInflater inflater;

    HolderAction listener;
    final boolean isTablet;

    public SideNavigationAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        isTablet = context.getResources().getBoolean(R.bool.tablet_layouts);
        // Counted once at construction, so getItemCount stays fixed for this adapter's life.
        pageCount = MainPage.getSideNavigationPagesCount(context);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    @Override
    public char getViewTypeInGroup(int position) {
        return 0;
    }

    public int getPageId(MainPage page) {
        // Delegates to MainPage with this adapter's context.
        return MainPage.getSideNavigationPageId(context, page);
    }

    public MainPage getPage(int position) {
        return MainPage.getSideNavigationPage(context, position);
    }

    public SideNavigationHolder createPageHolder(ViewGroup parent, int viewType) {
        View cell = inflater.inflate(R.layout.side_item_page, parent, false);
        return new SideNavigationHolder(this, cell);
    }

    public void bindPageHolder(SideNavigationHolder holder, int position) {
        MainPage page = getPage(position);
        // Title and icon are both set on every bind, so a recycled holder never keeps the previous
        // page's content.
        holder.title.setText(page.getSideNavigationTitleResId());
        Drawable d = ContextCompat.getDrawable(context, page.getSideNavigationIconResId());
        // setCompoundDrawables needs bounds already set on the drawable, so the icon is given its
        // intrinsic size first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Only the left slot is filled; the other three drawables are cleared.
        holder.title.setCompoundDrawables(d, null, null, null);
    }

    @Override
    public void setListener(HolderAction listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPageHolder((SideNavigationHolder) holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageHolder(parent, viewType);
    }
}
