/*
 * Loads the template group list through a ModelArrayLoader and pushes the result into the
 * activity's category adapter. The TemplateDao is created on the first loader request and reused
 * for later ones. Delivery is skipped when the activity is going away or nothing came back.
 */
package com.norvenia.photolab.activities;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.loader.ModelArrayLoader;
import com.norvenia.photolab.models.GroupModel;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ErrorUtils;

class CategoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<GroupModel[]> {

    final ToolbarActivity activity;
    private TemplateDao dataSource;

    CategoryLoaderCallbacks(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader<GroupModel[]> loader, GroupModel[] data) {
        deliverCategories(loader, data);
    }

    @Override
    public Loader<GroupModel[]> onCreateLoader(int id, Bundle args) {
        // Returning null gives the LoaderManager no loader when the activity is already finishing
        // or destroyed.
        if (AppUtils.isFinishingOrDestroyed(activity)) return null;
        if (dataSource == null) {
            dataSource = new TemplateDao(activity);
        }
        return new ModelArrayLoader(activity, dataSource);
    }

    @Override
    public void onLoaderReset(Loader<GroupModel[]> loader) {

    }


    public void deliverCategories(Loader<GroupModel[]> loader, GroupModel[] data) {
        try {
            if (AppUtils.isFinishingOrDestroyed(activity)) return;
            // A null or empty array leaves the adapter's current categories in place rather than
            // clearing them.
            if (activity.categoryAdapter != null && data != null && data.length > 0) {
                activity.categoryAdapter.setCategories(data);
            }
        } catch (Throwable e) {
            ErrorUtils.showError(activity, ToolbarActivity.TAG, e);
        }
    }
}
