/*
 * Connects SocialPhotosFragment to PhotoListLoader: onCreateLoader builds the loader from the
 * fragment's provider, its current photos page, the chosen album and the NEXT flag. onLoadFinished
 * copies the result into the fragment and its photo adapter. The progress indicator is shown on
 * creation and hidden when a result arrives.
 */
package com.norvenia.photolab.social;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.photolab.social.data.Photo;
import com.norvenia.photolab.utils.AppUtils;

import java.util.ArrayList;

class PhotoLoaderCallbacks implements LoaderManager.LoaderCallbacks<PagedResult<Photo>> {
    final SocialPhotosFragment fragment;

    PhotoLoaderCallbacks(SocialPhotosFragment owner) {
        fragment = owner;
    }

    @Override
    public void onLoadFinished(Loader<PagedResult<Photo>> dataLoader, PagedResult<Photo> data) {
        onPhotosLoaded(dataLoader, data);
    }

    @Override
    public Loader<PagedResult<Photo>> onCreateLoader(int loaderId, Bundle args) {
        Log.i("Loader", "onCreateLoader");
        Loader<PagedResult<Photo>> loader = null;
        // Only the photo loader id is handled; other ids return null.
        if (loaderId == 445566) {
            final ToolbarActivity activity = (ToolbarActivity) fragment.getActivity();
            activity.setProgressVisible(true);

            final boolean loadNext = args != null && args.getBoolean("NEXT", false);

            // fragment.photos becomes the cached page: when it has a next cursor the loader
            // fetches that page and prepends the cached photos, otherwise it asks for the album's
            // first page.
            loader = new PhotoListLoader(activity, fragment.socialSource, fragment.photos, fragment.album, loadNext);
        }
        return loader;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onPhotosLoaded(Loader<PagedResult<Photo>> dataLoader, PagedResult<Photo> data) {
        Log.i("Loader", "onLoadFinished");
        if (data != null) {
            final ToolbarActivity activity = (ToolbarActivity) fragment.getActivity();
            // A finishing activity takes no update, so the progress indicator stays as it is.
            if (AppUtils.isFinishingOrDestroyed(activity)) return;
            final ArrayList<Photo> actualList = data.getItems();
            if (fragment.isAdded()) {
                if (actualList != null) {
                    // A null photos marks a first page, so the grid returns to the top before the
                    // new list replaces the old one.
                    if (fragment.photos == null)
                        fragment.recyclerView.scrollToPosition(0);
                    fragment.photos = data;
                    fragment.adapter.setPhotos(actualList);
                    fragment.adapter.notifyDataSetChanged();
                }
                activity.setProgressVisible(false);
            }
        } else if (fragment.isAdded()) {
            ((ToolbarActivity) fragment.getActivity()).setProgressVisible(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<PagedResult<Photo>> dataLoader) {
        Log.i("Loader", "onLoaderReset");
    }
}
