/*
 * Connects AlbumsFragment to AlbumListLoader: onCreateLoader builds the loader from the fragment's
 * provider, its current albums page and the NEXT flag, and onLoadFinished writes the result back
 * into the fragment and its adapter. The progress indicator is shown when a loader is created and
 * hidden when a result arrives, unless the activity is finishing.
 */
package com.norvenia.photolab.social;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.photolab.utils.AppUtils;

import java.util.ArrayList;

class AlbumsLoaderCallbacks implements LoaderManager.LoaderCallbacks<PagedResult<Album>> {
    final AlbumsFragment fragment;

    AlbumsLoaderCallbacks(AlbumsFragment owner) {
        fragment = owner;
    }

    @Override
    public void onLoadFinished(Loader<PagedResult<Album>> dataLoader, PagedResult<Album> data) {
        onAlbumsLoaded(dataLoader, data);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Loader<PagedResult<Album>> onCreateLoader(int loaderId, Bundle args) {
        Log.i("Loader", "onCreateLoader");
        Loader<PagedResult<Album>> loader = null;
        // Only the fragment's album loader id is handled; any other id gets null.
        if (loaderId == 112233) {
            final ToolbarActivity activity = (ToolbarActivity) fragment.getActivity();
            // A finishing activity gets no loader, and the progress indicator is left unchanged.
            if (AppUtils.isFinishingOrDestroyed(activity)) return null;
            activity.setProgressVisible(true);

            final boolean loadNext = args != null && args.getBoolean("NEXT", false);

            loader = new AlbumListLoader(activity, fragment.socialSource, fragment.albums, loadNext);
        }
        return loader;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onAlbumsLoaded(Loader<PagedResult<Album>> dataLoader, PagedResult<Album> data) {
        Log.i("Loader", "onLoadFinished");
        if (data != null) {
            final ToolbarActivity activity = (ToolbarActivity) fragment.getActivity();
            if (AppUtils.isFinishingOrDestroyed(activity)) return;
            final ArrayList<Album> actualList = data.getItems();
            if (fragment.isAdded()) {
                if (actualList != null) {
                    // A null albums marks a first page or a fresh reload, so the list is scrolled
                    // back to the top.
                    if (fragment.albums == null)
                        fragment.recyclerView.scrollToPosition(0);
                    fragment.albums = data;
                    // The new list already holds every earlier page, so it replaces the adapter's
                    // list whole.
                    fragment.adapter.setAlbums(actualList);
                    fragment.adapter.notifyDataSetChanged();
                }
                activity.setProgressVisible(false);
            }
        } else if (fragment.isAdded()) {
            ((ToolbarActivity) fragment.getActivity()).setProgressVisible(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<PagedResult<Album>> dataLoader) {
        Log.i("Loader", "onLoaderReset");
    }
}
