/*
 * Reports each thumbnail task's outcome into the adapter's loadingTasks. A callback acts only when
 * the task equals the one registered for its key, so results from replaced tasks are ignored.
 * Success and cancellation remove the entry. Failure keeps the key with a null value, which makes
 * isItemReady false and lets refreshMissing retry the row.
 */
package com.norvenia.photolab.adapters;

import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.loader.BitmapTaskListener;
import com.norvenia.photolab.loader.MediaBitmapTask;

class RecentImageListener implements BitmapTaskListener {

    final RecentAdapter adapter;

    RecentImageListener(RecentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(Object key, AbstractBitmapTask task) {
        String originKey = key.toString();
        MediaBitmapTask<?> loading = adapter.loadingTasks.get(originKey);
        if(task.equals(loading)) {
            adapter.loadingTasks.remove(originKey);
        }
    }

    @Override
    public void onFailed(Object key, AbstractBitmapTask task) {
        String originKey = key.toString();
        MediaBitmapTask<?> loading = adapter.loadingTasks.get(originKey);
        if(task.equals(loading)) {
            // The null value keeps the key present and marks the load as failed rather than
            // finished.
            adapter.loadingTasks.put(originKey, null);
        }
    }

    @Override
    public void onCancelled(Object key, AbstractBitmapTask task) {
        String originKey = key.toString();
        MediaBitmapTask<?> loading = adapter.loadingTasks.get(originKey);
        if(task.equals(loading)) {
            adapter.loadingTasks.remove(originKey);
        }
    }
}
