/*
 * Shows recent media from a cursor as a grid of thumbnails with multi-selection. Each bind reads
 * the media URI from column 0 and looks for a bitmap in the BitmapCache, first under that URI and
 * then under the origin URI in column 2. If none is found it starts a MediaBitmapTask. Running and
 * failed loads are tracked in loadingTasks, keyed by URI string. RecentImageListener updates that
 * map, isItemReady reads it and refreshMissing rebinds failed rows. Selection lives in a
 * SelectionHelper that is restored from and saved to a Bundle under multiChoiceKey.
 */
package com.norvenia.photolab.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.loader.BitmapTaskListener;
import com.norvenia.photolab.loader.MediaBitmapTask;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RecentAdapter extends BaseCursorAdapter<RecentViewHolder> {
    private static final String logTag = AppUtils.getTag(RecentAdapter.class);
    /**
     * Bundle key for the selected positions; saveState writes it and the constructor reads it
     * back.
     */
    private static final String multiChoiceKey = logTag.toLowerCase() + "_multi_choice_list";

    /**
     * Maps a URI string to its running task, or to null once that load has failed; a missing key
     * means no load is pending.
     */
    final HashMap<String, MediaBitmapTask<Uri>> loadingTasks = new HashMap<>();
    private final Context context;
    private final LayoutInflater inflater;
    private final BitmapCache<Uri> imageCache;
    private final Drawable placeholder;
    private final HolderAction clickListener;
    private final BitmapTaskListener loadListener;
    private SelectionHelper<RecentViewHolder> selection;
    private RecyclerView recyclerView;

    public RecentAdapter(Context context, Bundle savedInstanceState, HolderAction clickListener,
                         SelectionCallback multiSelectionCallback) {
        super(null);
        this.context = context;
        this.loadListener = new RecentImageListener(this);
        this.inflater = LayoutInflater.from(context);
        this.imageCache = BitmapCache.getInstance(context);
        this.placeholder = ContextCompat.getDrawable(context, R.drawable.image_error_placeholder);
        this.clickListener = clickListener;

        // A saved but empty position list is turned into null, so SelectionHelper gets the same
        // input as when nothing was saved.
        ArrayList<Integer> list = null;
        if(savedInstanceState != null
                && (list = savedInstanceState.getIntegerArrayList(multiChoiceKey)) != null
                && list.size() <= 0) {
            list = null;
        }
        this.selection = new SelectionHelper<RecentViewHolder>(this, multiSelectionCallback, list);
    }

    public void saveState(Bundle state) {
        selection.saveState(state, multiChoiceKey);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * The id is the hash of the column 0 string. A negative position, a row the cursor cannot
     * reach or a null string gives NO_ID.
     */
    @Override
    public long getItemId(int position) {
        if(position >= 0) {
            Cursor cursor = getCursor();
            if(cursor != null && cursor.moveToPosition(position)) {
                String path = cursor.getString(0);
                if(path != null) {
                    return path.hashCode();
                }
            }
        }
        return RecyclerView.NO_ID;
    }

    /**
     * This adapter supports no view types in groups; any call throws.
     */
    @Override
    public char getViewTypeInGroup(int position) {
        throw new UnsupportedOperationException();
    }

    /**
     * Any call throws, because long clicks are not supported here.
     */
    public void setLongClickListener(HolderAction longClickListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.photo_chooser_recent_item, parent, false);
        RecentViewHolder holder = new RecentViewHolder(view, clickListener);
        // Selection listeners are attached only while the adapter is attached to a RecyclerView;
        // holders made before that get none.
        if(recyclerView != null) {
            selection.attachListeners(recyclerView, holder);
        }
        return holder;
    }

    @Override
    public void bindHolder(RecentViewHolder holder, int position, Cursor cursor) {
        // Recycled holders may still be hidden or pressed, so both states are reset before reuse.
        if(holder.itemView.getVisibility() != View.VISIBLE) {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        if(holder.itemView.isPressed()) {
            holder.itemView.setPressed(false);
        }

        String origin = cursor.getString(0);
        Uri media = TextUtils.isEmpty(origin) ? null : Uri.parse(origin);
        // The tag records which URI the view now shows, or null for an empty row.
        holder.thumbnail.setTag(media);

        if(media == null) {
            holder.thumbnail.setImageBitmap(null);
            selection.updateChecked(holder, position);
            return;
        }

        String key = media.toString();
        // Its result decides whether a new load may start when no bitmap is cached.
        boolean loadImage = AbstractBitmapTask.cancelPreviousLoad(media, holder.thumbnail);
        Uri originImage = null;
        RotateBitmap bitmap = imageCache.get(media);

        // On a miss, a photo row (non-empty column 2) also tries the origin URI. A hit there is
        // moved to the media key, so the next bind finds it directly. Example: cache holds origin
        // B, row has media A. The bitmap is then moved from B to A and shown at once.
        if(bitmap == null) {
            boolean isPhoto = !TextUtils.isEmpty(cursor.getString(2));
            if(isPhoto) {
                originImage = Uri.parse(cursor.getString(2));
            }
            if(!AppUtils.isEmpty(originImage)) {
                bitmap = imageCache.get(originImage);
                // Move the cached bitmap to this item's key
                if(bitmap != null) {
                    imageCache.remove(originImage);
                    imageCache.put(media, bitmap);
                }
            }
        }

        if(bitmap != null) {
            // A cached bitmap clears any failed marker for this key, so isItemReady reports the
            // row as ready.
            loadingTasks.remove(key);
            holder.thumbnail.setImageDrawable(bitmap.getDrawable());
        } else if(loadImage){
            boolean lowEnd = AppUtils.isLowEndDevice();
            MediaBitmapTask<Uri> task = new MediaBitmapTask<Uri>(context,
                    imageCache,
                    holder.thumbnail,
                    media,
                    originImage,
                    null,
                    placeholder,
                    lowEnd ? 8 : 0
            );
            // The task is registered before it runs, so listener callbacks can match it. A newer
            // task for the same key replaces the entry, and the older task's callbacks are then
            // ignored.
            loadingTasks.put(key, task);
            task.setListener(loadListener);
            task.execute(new Uri[0]);
        }

        // Runs on every path that shows a row, so the checked state always matches the selection.
        selection.updateChecked(holder, position);
    }

    /**
     * A row is ready only when it is selectable and has no entry in loadingTasks. containsKey is
     * true for null values, so a failed load also counts as not ready.
     */
    public boolean isItemReady(int position) {
        if(isSelectable(position)) {
            Cursor cursor = getCursorAt(position);
            if(cursor != null) {
                String key = cursor.getString(0);
                return !loadingTasks.containsKey(key);
            }
        }
        return false;
    }

    @Override
    public Cursor swapCursor(Cursor cursor, boolean clean) {
        // Keys belong to the old cursor. Clearing them means callbacks from tasks still running
        // find no matching entry and change nothing.
        loadingTasks.clear();
        return super.swapCursor(cursor, clean);
    }

    public void releaseMemory() {
        imageCache.clear();
    }

    /**
     * Rebinds rows whose load failed, so bindHolder can try again. It collects the null-valued
     * keys, then walks the cursor while counting positions and stops once all are found. Example:
     * failed {a, c} with rows a, b, c, d notifies positions 0 and 2 and stops after c. A key that
     * appears in two rows is refreshed only at its first row.
     */
    public void refreshMissing() {
        if(loadingTasks.size() > 0) {
            Set<String> keys = new HashSet<String>();
            for(String key : loadingTasks.keySet()) {
                MediaBitmapTask task = loadingTasks.get(key);
                // A null task marks a failed load
                if(task == null) {
                    keys.add(key);
                }
            }
            int count = keys.size();
            if(count > 0) {
                Cursor cursor = getCursor();
                int position = 0;
                if(cursor != null && cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(0);
                        if(keys.remove(key)) {
                            notifyItemChanged(position);
                            --count;
                        }
                        ++position;
                    } while(count > 0 && cursor.moveToNext());
                }
            }
        }
    }

    public void clearSelection() {
        selection.clearSelection(recyclerView);
    }

    public ArrayList<Integer> getSelectedPositions() {
        return selection.getSelectedPositions();
    }
}
