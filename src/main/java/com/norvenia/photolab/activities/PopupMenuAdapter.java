/*
 * List adapter with one row per font id from FontUtils; each row shows fixed sample text in that
 * font and is checked when its id equals selectedId. The ids are read once in the constructor and
 * the field is final, so the list never changes and data set observers are not kept.
 * getMaxItemWidth measures every row to find the width of the widest entry.
 */
package com.norvenia.photolab.activities;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvenia.photolab.controls.statedview.StatedFrameLayout;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.qtphotolabpro.R;

public class PopupMenuAdapter implements ListAdapter {

    public static final String logTag = AppUtils.getTag(PopupMenuAdapter.class);

    protected final LayoutInflater inflater;
    private final Context context;
    private final int[] itemIds;
    private final int selectedId;

    public PopupMenuAdapter(Context context, int selectedId) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemIds = FontUtils.getFontIds(context);
        this.selectedId = selectedId;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return itemIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the Typeface for the id at this position, fetched from FontUtils on each
        // call.
        return FontUtils.getTypeface(context, (int) getItemId(position));
    }

    @Override
    public long getItemId(int position) {
        // Position must lie in 0..count-1; the font id itself serves as the stable item id.
        return itemIds[position];
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only the typeface, text and checked state are set
        // again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_menu_list_item, parent, false);
        }

        Typeface typeface = (Typeface) getItem(position);
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setTypeface(typeface);
        textView.setText("Abcd");

        // The cast holds only if the inflated row root is a StatedFrameLayout.
        StatedFrameLayout item = (StatedFrameLayout) convertView;
        item.setChecked(getItemId(position) == selectedId);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public int getMaxItemWidth() {
        int maxWidth = 0;
        // Unspecified specs let each row report its natural width with no parent limit.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        View view = null;
        FrameLayout parent = new FrameLayout(context);
        // One view is rebound and remeasured for every row. Rows measuring 80, 120 and 95 pixels
        // give 120, and an empty id array gives 0.
        for (int i = getCount() - 1; i >= 0; i--) {
            view = getView(i, view, parent);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
        }
        return maxWidth;
    }
}
