/*
 * RecyclerView adapter that lists the images of a multi-image crop as numbered thumbnails, one per
 * CropNRotateModel, with at most one row marked as selected. Thumbnails come from the BitmapCache
 * when present and are otherwise loaded into the row's image view by a MediaBitmapTask. Item
 * events go to the HolderAction set through setItemListener.
 */
package com.norvenia.photolab.chooser;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.loader.MediaBitmapTask;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.qtphotolabpro.R;

class CropMultiAdapter extends RecyclerView.Adapter<CropMultiHolder> {

    private final Context appContext;
    private final LayoutInflater inflater;
    private final BitmapCache<Uri> imageCache;
    private final CropNRotateModel[] crops;
    private HolderAction itemListener;
    /**
     * -1 means no row has been selected yet.
     */
    private int selectedPosition = -1;

    CropMultiAdapter(Context context, CropNRotateModel[] crops) {
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        imageCache = BitmapCache.getInstance(context);
        this.crops = crops;
    }

    public void setItemListener(HolderAction itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Both the old and the new row are rebound, so only one shows as checked; moving from 2 to
        // 5 refreshes rows 2 and 5.
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    public void clearCache() {
        imageCache.clear();
    }

    @Override
    public CropMultiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CropMultiHolder(inflater.inflate(R.layout.crop_multi_item, parent, false), itemListener);
    }

    @Override
    public void onBindViewHolder(CropMultiHolder holder, int position) {
        // Reassigned on every bind because the listener may be set after the holder was created.
        holder.listener = itemListener;
        // Rows are numbered from 1 for display.
        holder.textView.setText(String.valueOf(position + 1));
        holder.checkable.setChecked(position == selectedPosition);

        ImageUriPair pair = crops[position].imageUriPair;
        RotateBitmap rotate = imageCache.get(pair.localUri);
        // Called on every bind, before the cached bitmap is used. Its return value decides whether
        // a new task is started when nothing is cached.
        boolean load = AbstractBitmapTask.cancelPreviousLoad(pair.localUri, holder.imageView);
        if (rotate != null) {
            holder.imageView.setImageDrawable(rotate.getDrawable());
        } else if (load) {
            new MediaBitmapTask<>(appContext, imageCache, holder.imageView,
                    pair.localUri, pair.remoteUri, null, null).execute();
        }
    }

    @Override
    public int getItemCount() {
        return crops.length;
    }
}
