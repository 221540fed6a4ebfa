package com.norvenia.photolab.social;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.photolab.social.data.Photo;
import com.norvenia.qtphotolabpro.R;

/**
 * Loads one page of an album's photos and puts the pages already loaded in front of it, so each
 * result holds every photo so far.
 */
public class PhotoListLoader extends AsyncTaskLoader<PagedResult<Photo>> {

    private PagedResult<Photo> result;
    /**
     * The photos the fragment held when this loader was created. Its items are copied into each
     * new result.
     */
    private PagedResult<Photo> cachedResult;
    private SocialDelegate source;
    private final boolean loadNext;
    /**
     * The album whose photos are loaded; it is used only when fetching the first page.
     */
    private final Album album;

    public PhotoListLoader(Context context, SocialDelegate source, PagedResult<Photo> cached, Album album, boolean loadNext) {
        super(context);
        Log.i("Loader", "AlbumLoader CONSTRUCT");
        this.source = source;
        this.cachedResult = cached;
        this.album = album;
        this.loadNext = loadNext;
    }

    @Override
    public PagedResult<Photo> loadInBackground() {
        Log.i("Loader", "AlbumLoader.loadInBackground");
        if (source == null) return null;
        PagedResult<Photo> photoPagedResult;
        // With a next-page token, only that page is fetched. Otherwise loading starts again from
        // the album's first page.
        if (cachedResult != null && cachedResult.getNext() != null)
            photoPagedResult = source.loadNextPhotos(cachedResult.getNext());
        else {
            photoPagedResult = source.loadPhotos(album);
        }
        // Cached items go in front, keeping their order: 40 cached and 20 new give 60. A result
        // with a null list is returned unmerged.
        if (photoPagedResult != null && photoPagedResult.getItems() != null && cachedResult != null) {
            photoPagedResult.getItems().addAll(0, cachedResult.getItems());
        }

        // Only an empty list, not a null one, sends the empty-list message, and the empty result
        // is still returned.
        if (photoPagedResult !=null && photoPagedResult.getItems()!=null && photoPagedResult.getItems().isEmpty() && (getContext() != null)) {
            SocialMainActivity.sendError(getContext(), getContext().getString(R.string.list_is_empty), false);
        }

        return photoPagedResult;
    }

    @Override
    public void deliverResult(PagedResult<Photo> data) {
        Log.i("Loader", "AlbumLoader.deliverResult");
        if (isReset()) {
            // A result came in after the loader was reset. We
            // don't need the result.
            releaseResources(data);
            return;
        }

        // Hold a reference to the old data so it doesn't get garbage collected.
        // We must protect it until the new data has been delivered.
        PagedResult<Photo> oldList = result;
        result = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with
        // 'oldList' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldList != null && oldList != data) {
            releaseResources(oldList);
        }
    }

    @Override
    protected void onStartLoading() {
        Log.i("Loader", "AlbumLoader.onStartLoading");

        // When not asked for the next page, the cache is delivered and becomes the result. The
        // check below then finds a result and starts no load unless the content changed.
        if (!loadNext && cachedResult != null) {
            deliverResult(cachedResult);
        }

        if (result != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(result);
        }

        if (takeContentChanged() || result == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Log.i("Loader", "AlbumLoader.onStopLoading");
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        Log.i("Loader", "AlbumLoader.onReset");
        // Ensure the loader is stopped.
        onStopLoading();

        // At this point we can release the resources associated with 'result'.
        if (result != null) {
            releaseResources(result);
            result = null;
        }
    }

    @Override
    public void onCanceled(PagedResult<Photo> data) {
        Log.i("Loader", "AlbumLoader.onCanceled");
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    private void releaseResources(PagedResult<Photo> data) {
        // A paged result holds nothing that needs to be released.
        Log.i("Loader", "AlbumLoader.releaseResources");
    }
}
