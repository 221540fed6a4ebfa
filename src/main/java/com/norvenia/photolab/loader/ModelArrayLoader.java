/*
 * Framework AsyncTaskLoader that fetches the template groups as an array on a background thread
 * and hands it to a started client. The data field holds an array only while deliverModels runs,
 * and cancel or reset clears it.
 */
package com.norvenia.photolab.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.models.GroupModel;

public class ModelArrayLoader extends AsyncTaskLoader<GroupModel[]> {
    private GroupModel[] data;
    private final TemplateDao source;

    public ModelArrayLoader(Context context, TemplateDao templateDao) {
        super(context);
        source = templateDao;
    }

    @Override
    public GroupModel[] loadInBackground() {
        return loadData();
    }

    public GroupModel[] loadData() {
        // Called on the loader's background thread through loadInBackground.
        return source.getGroups();
    }

    @Override
    public void deliverResult(GroupModel[] data) {
        deliverModels(data);
    }

    /**
     * A reset loader drops the result, and a stopped one neither delivers it nor keeps it.
     */
    public void deliverModels(GroupModel[] data) {
        if (!isReset()) {
            this.data = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
            this.data = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Deliver any previously loaded data immediately.
        if (data != null && !takeContentChanged()) {
            deliverModels(data);
        } else {
            // Force an async load
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(GroupModel[] data) {
        clearData(data);
    }

    public void clearData(GroupModel[] data) {
        this.data = null;
    }

    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        super.onReset();
        onStopLoading();
        data = null;
    }
}
