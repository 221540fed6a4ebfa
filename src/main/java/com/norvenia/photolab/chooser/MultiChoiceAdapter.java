/*
 * Backs a grid with a fixed number of selection slots: the item count always equals the selection
 * limit, the first selectedCount positions show chosen images from pairs, and the rest show
 * numbered placeholders. Pairs enter through addPair or tryAddPair and leave through removeAt, or
 * through RemoveUriListener when a thumbnail fails to load, and selectedCount must stay equal to
 * the size of pairs. Thumbnails come from a shared BitmapCache, with a MediaBitmapTask as
 * fallback, and a SelectionHelper keeps the checked state, which can be saved into and restored
 * from a Bundle.
 */
package com.norvenia.photolab.chooser;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.SelectionCallback;
import com.norvenia.photolab.adapters.SelectionHelper;
import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.loader.BitmapTaskListener;
import com.norvenia.photolab.loader.MediaBitmapTask;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;
import java.util.LinkedList;

class MultiChoiceAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = AppUtils.getTag(MultiChoiceAdapter.class);
    /**
     * Bundle key under which the selection helper stores the checked positions.
     */
    private static final String STATE_KEY = TAG.toLowerCase() + "_multi_choice_list";
    final Context appContext;
    private final LayoutInflater inflater;
    private final BitmapCache<Uri> imageCache;
    /**
     * Kept in step with selectedCount; RemoveUriListener edits both directly.
     */
    final LinkedList<ImageUriPair> pairs = new LinkedList<>();
    private SelectionHelper<BaseViewHolder> selection;
    /**
     * Starts at 0, so the grid shows nothing until setSelectionLimit is called.
     */
    private int selectionLimit = 0;
    int selectedCount = 0;
    private RecyclerView recyclerView;
    final OnItemRemovedListener removeListener;

    public MultiChoiceAdapter(Context context, Bundle savedState,
                              SelectionCallback selectionCallback,
                              OnItemRemovedListener listener) {
        appContext = context.getApplicationContext();
        removeListener = listener;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageCache = BitmapCache.getInstance(context);
        ArrayList<Integer> checks = savedState != null ? savedState
                .getIntegerArrayList(STATE_KEY) : null;
        // An empty saved list is passed on as null, the same as having no saved state.
        if (checks != null && checks.size() <= 0) {
            checks = null;
        }
        selection = new SelectionHelper<>(this, selectionCallback, checks);
        // Ids are plain positions (see getItemId), so they change when items are removed.
        setHasStableIds(false);
    }

    public void saveState(Bundle outState) {
        selection.saveState(outState, STATE_KEY);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that holders created later can get selection listeners and clearSelection can
        // reach the visible views.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        // Example: a limit of 5 with 2 chosen images makes positions 0 and 1 images and positions
        // 2 to 4 placeholders.
        return selectionLimit;
    }

    public ImageUriPair getPair(int position) {
        // Returns null for placeholder positions.
        return getItemViewType(position) == 1 ? pairs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position >= 0 ? position : -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks image slots and type 0 placeholders; createHolder accepts only these two
        // values.
        return position >= selectedCount ? 0 : 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new PlaceholderViewHolder(
                        this,
                        inflater.inflate(R.layout.photo_chooser_multi_placeholder, parent, false)
                );
                break;
            case 1:
                holder = new ImageViewHolder(
                        this,
                        inflater.inflate(R.layout.crop_multi_item, parent, false)
                );
                // Holders built before the adapter is attached get no selection listeners.
                if (recyclerView != null) {
                    holder = selection.attachListeners(recyclerView, holder);
                }
                break;
            default:
                throw new IllegalStateException(TAG + ": invalid view type = " + viewType);
        }
        return holder;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        // Labels are one-based, and the text is reset only when it differs from what is shown.
        final String positionString = String.valueOf(position + 1);
        if (!positionString.equals(holder.textView.getText())) {
            holder.textView.setText(positionString);
        }
        if (holder instanceof ImageViewHolder) {
            if (holder.itemView.isPressed()) {
                holder.itemView.setPressed(false);
            }
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            ImageUriPair pair = getPair(position);
            // The view is tagged with its pair before any load for it is checked or started.
            imageHolder.imageView.setTag(pair);
            if (pair == null) {
                imageHolder.imageView.setImageDrawable(null);
            }
            else {
                RotateBitmap rotate = imageCache.get(pair.localUri);
                // A thumbnail cached under the remote Uri is moved to the local Uri key, so later
                // lookups hit on the first try.
                if (rotate == null && !AppUtils.isEmpty(pair.remoteUri)) {
                    rotate = imageCache.get(pair.remoteUri);
                    if (rotate != null) {
                        imageCache.remove(pair.remoteUri);
                        imageCache.put(pair.localUri, rotate);
                    }
                }
                // This runs even when a cached bitmap exists; a new task starts only when nothing
                // is cached and this call returns true.
                boolean load = AbstractBitmapTask.cancelPreviousLoad(pair, imageHolder.imageView);
                if (rotate != null) {
                    imageHolder.imageView.setImageDrawable(rotate.getDrawable());
                }
                else if (load) {
                    MediaBitmapTask task = new MediaBitmapTask<>(
                            appContext, imageCache, imageHolder.imageView,
                            pair.localUri, pair.remoteUri, null, null
                    );
                    // The shared listener removes the pair whose local Uri failed to load.
                    task.setListener(loadListener);
                    task.execute();
                }
            }
            if (holder.itemView.getVisibility() != View.VISIBLE) {
                holder.itemView.setVisibility(View.VISIBLE);
            }
            // Checked state is refreshed on every bind because holders are reused across
            // positions.
            selection.updateChecked(imageHolder, position);
        }
    }

    public void clearSelection() {
        selection.clearSelection(recyclerView);
    }

    public ArrayList<Integer> getSelectedIndices() {
        return selection.getSelectedPositions();
    }

    /**
     * remove bitmaps from cache
     */
    public void clearCache() {
        imageCache.clear();
    }

    /**
     * @param selectionLimit allowed maximum child added
     * @see #tryAddPair(ImageUriPair)
     * @see #removeAt(int)
     */
    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Each model's pair counts against the limit; with more models than free slots, addPair throws
     * partway, the earlier pairs stay added, and no change notification is sent.
     */
    public void addModels(ArrayList<CropNRotateModel> models) {
        for (CropNRotateModel model : models) {
            addPair(model.imageUriPair);
        }
        notifyDataSetChanged();
    }

    /**
     * @see #tryAddPair(ImageUriPair)
     */
    public void addPair(ImageUriPair pair) {
        // Precondition: a free slot must exist; callers that cannot be sure of that should use
        // tryAddPair.
        if (selectedCount < selectionLimit) {
            ++selectedCount;
            pairs.add(pair);
        }
        else {
            throw new ArrayIndexOutOfBoundsException("max child added");
        }
    }

    /**
     * @param pair pair to add
     * @return {@code true} if possible to add a pair child
     * @see #addPair(ImageUriPair)
     */
    public boolean tryAddPair(ImageUriPair pair) {
        // Example: a limit of 3 with 3 pairs already added returns false and leaves the list
        // unchanged.
        boolean statement = (selectedCount < selectionLimit);
        if (statement) {
            addPair(pair);
        }
        return statement;
    }

    public boolean removeAt(int index) {
        // An index at or past selectedCount returns false with nothing removed; no change
        // notification is sent here, so callers must send their own.
        boolean statement = (selectedCount > index);
        if (statement) {
            --selectedCount;
            pairs.remove(index);
        }
        return statement;
    }

    /**
     * Field initializers run before the constructor body, so this single listener, shared by every
     * thumbnail task, exists before any bind.
     */
    private final BitmapTaskListener loadListener = new RemoveUriListener(this);
}
