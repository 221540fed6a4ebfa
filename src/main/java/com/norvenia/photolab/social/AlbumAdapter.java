/*
 * Shows album covers, titles and photo counts in a RecyclerView grid. setAlbums swaps the whole
 * list by reference, so callers must call notifyDataSetChanged afterwards. Each bind takes the
 * cover from the BitmapCache when present, and otherwise may start an ImageLoadTask into the row's
 * ImageView. Row taps reach the HolderAction set here through AlbumClickListener.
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
import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

    /**
     * Null means no list: getItemCount is then zero and getAlbum returns null.
     */
    public ArrayList<Album> albums;
    private final Context appContext;
    private final LayoutInflater inflater;
    HolderAction itemClickListener;
    private final BitmapCache<Uri> bitmapCache;

    public AlbumAdapter(Context context) {
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        bitmapCache = BitmapCache.getInstance(appContext);
        albums = new ArrayList<Album>();
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Album getAlbum(int position) {
        return albums == null ? null : albums.get(position);
    }

    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.social_album_item, parent, false);
        return new AlbumViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(AlbumViewHolder holder, int position) {
        final Album album = getAlbum(position);
        if(album == null ) return;
        // Without a cover URL, the else branch cancels any load for this view and clears the
        // image, because a recycled holder may still show an earlier album's cover.
        if (album.getCoverUrl() != null) {
            Uri uri = Uri.parse(album.getCoverUrl());

            RotateBitmap cachedBitmap = bitmapCache.get(uri);

            // This runs before the cache check; when nothing is cached, its result decides whether
            // a new task is started for this view.
            boolean needLoad = AbstractBitmapTask.cancelPreviousLoad(uri, holder.image);

            if (cachedBitmap != null) {
                holder.image.setImageDrawable(cachedBitmap.getDrawable());
            } else if (needLoad) {
                new ImageLoadTask(appContext, bitmapCache, holder.image, uri, null, null, 0).execute();
            }
        } else {
            AbstractBitmapTask.cancelLoad(holder.image);
            holder.image.setImageDrawable(null);
        }
        // The subtitle is the photo count only when it is positive, e.g. 12 gives "12" and 0
        // leaves the subtitle blank.
        String subtitle = "";
        if(album.getPhotoCount() > 0) {
            subtitle += album.getPhotoCount();
        }
        holder.title.setText(album.getTitle());
        holder.subtitle.setText(subtitle);
    }

    public void setItemClickListener(HolderAction itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Clears this adapter's BitmapCache; AlbumsFragment calls this when the page is hidden,
     * stopped or low on memory.
     */
    public void clearCache() {
        bitmapCache.clear();
    }

}
