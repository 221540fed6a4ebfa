/*
 * Supplies the grid of social photo thumbnails to a RecyclerView. Holders come from one item
 * layout and are bound by looking up each photo's thumbnail URI in the shared bitmap cache. A hit
 * is shown at once; on a miss a background load starts only when cancelPreviousLoad reports that
 * one is needed. The selection listener decides each cell's checked state, and clicks reach the
 * adapter's item listener through each holder.
 */
package com.norvenia.photolab.social;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.social.data.Photo;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter {
    /**
     * May be replaced by null through setPhotos; getItemCount and getPhoto both check for it, and
     * a null list counts as zero items.
     */
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    /**
     * Package-visible so each holder's click listener can read it; while null, item clicks are
     * ignored.
     */
    HolderAction itemClickListener;
    private final LayoutInflater inflater;
    private final Context context;
    private final BitmapCache<Uri> bitmapCache;
    private final SocialListener selector;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    public PhotoAdapter(Context context, SocialListener selector) {
        // The cache and image tasks get the application context; only the inflater uses the
        // context passed in.
        this.context = context.getApplicationContext();
        this.inflater  = LayoutInflater.from(context);
        bitmapCache = BitmapCache.getInstance(this.context);
        this.selector = selector;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, so an item's id changes whenever the list is replaced or
        // shifted.
        return position;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public void clearCache() {
        bitmapCache.clear();
    }

    public void setPhotos(ArrayList<Photo> photos) {
        // Stores the reference as given and fires no notify call, so callers must refresh the view
        // themselves.
        this.photos = photos;
    }

    public Photo getPhoto(int position) {
        // A null list gives null; on a non-null list an out-of-range position throws from
        // ArrayList.get.
        return photos == null ? null : photos.get(position);
    }

    public PhotoViewHolder createPhotoViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = inflater.inflate(R.layout.social_photo_item, parent, false);
        return new PhotoViewHolder(this, itemView);
    }

    public void bindPhotoViewHolder(final PhotoViewHolder holder, final int position) {
        final Photo photo = getPhoto(position);
        if (photo != null) {
            // The thumbnail URL is the cache key, so the same photo at several positions shares
            // one cached bitmap.
            final Uri photoUri = Uri.parse(photo.getThumbnailUrl());
            final RotateBitmap value = bitmapCache.get(photoUri);

            // Called on every bind before the cache result is used; its result gates a new load on
            // a cache miss.
            boolean needLoad = AbstractBitmapTask.cancelPreviousLoad(photoUri, holder.photoImage);

            if (value != null) {
                holder.photoImage.setImageDrawable(value.getRotatedDrawable());
            } else if (needLoad) {
                final ImageLoadTask imageLoadTask = new ImageLoadTask(context, bitmapCache,
                        holder.photoImage, photoUri, null, null, 8);
                imageLoadTask.execute();
            }

            // With no selector every cell is unchecked; the click handler rebinds a tapped cell so
            // this check runs again.
            final boolean selected = selector != null && selector.isSelected(photo);
            holder.itemFrame.setChecked(selected);
        }
    }

    public void setItemClickListener(HolderAction itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
