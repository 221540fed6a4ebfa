/*
 * Cursor-backed adapter that binds template rows to template cells. Each preview comes from the
 * shared BitmapCache keyed by template id, or is loaded in the background by PreviewBitmapTask at
 * thumbSize. Holders forward clicks to the listener set through setListener.
 */
package com.norvenia.photolab.adapters.menu;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.BaseCursorAdapter;
import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.loader.PreviewBitmapTask;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.qtphotolabpro.R;

public class TemplateAdapter extends BaseCursorAdapter {
    final Context context;

    private final LayoutInflater inflater;
    private final BitmapCache<Integer> bitmapCache;
    final int thumbSize;

    HolderAction listener;

    public TemplateAdapter(Context context, int thumbSize) {
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
        bitmapCache = BitmapCache.getInstance(context);
        this.thumbSize = thumbSize;
    }

    @Override
    public char getViewTypeInGroup(int position) {
        // All cells share one view type.
        return 0;
    }

    public TemplateViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View cell = inflater.inflate(R.layout.templ_item, parent, false);
        return new TemplateViewHolder(this, cell);
    }

    /**
     * Expected columns: 0 id, 1 title, 3 face flag, 4 new flag, 5 animated flag, 6 optional
     * favorite flag; column 2 is not read. An icon shows only when its flag is exactly 1.
     */
    public void bindHolder(TemplateViewHolder holder, int position, Cursor cursor) {
        int templateId = cursor.getInt(0);
        holder.title.setText(cursor.getString(1));
        holder.faceIcon.setVisibility(cursor.getInt(3) == 1 ? View.VISIBLE : View.GONE);
        holder.newIcon.setVisibility(cursor.getInt(4) == 1 ? View.VISIBLE : View.GONE);
        holder.animatedIcon.setVisibility(cursor.getInt(5) == 1 ? View.VISIBLE : View.GONE);
        // Cursors with six or fewer columns never show the favorite icon.
        boolean favorite = cursor.getColumnCount() > 6 && cursor.getInt(6) == 1;
        holder.favoriteIcon.setVisibility(favorite ? View.VISIBLE : View.GONE);

        RotateBitmap loaded = bitmapCache.get(templateId);
        // Called even on a cache hit; a new load task starts only when the preview is not cached
        // and this returns true.
        boolean load = AbstractBitmapTask.cancelPreviousLoad(templateId, holder.preview);
        if (loaded != null) {
            holder.preview.setImageDrawable(loaded.getDrawable());
        } else if (load) {
            new PreviewBitmapTask(context, bitmapCache, holder.preview, thumbSize, templateId, null).execute(new Integer[0]);
        }
    }

    @Override
    public void setListener(HolderAction listener) {
        this.listener = listener;
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position, Cursor cursor) {
        bindHolder((TemplateViewHolder) holder, position, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
