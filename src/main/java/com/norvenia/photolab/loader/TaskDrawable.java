/*
 * Wraps a caller-supplied placeholder through DelegatingDrawable and holds the loading task
 * weakly. This lets the view's current drawable lead back to the task for cancellation or
 * duplicate checks.
 */
package com.norvenia.photolab.loader;

import android.graphics.drawable.Drawable;

import com.norvenia.photolab.controls.DelegatingDrawable;

import java.lang.ref.WeakReference;

public class TaskDrawable extends DelegatingDrawable implements TaskProvider {
    private final WeakReference<AbstractBitmapTask> taskRef;

    public TaskDrawable(Drawable original, AbstractBitmapTask task) {
        super(original);
        taskRef = new WeakReference<AbstractBitmapTask>(task);
    }

    @Override
    public AbstractBitmapTask getTask() {
        return taskRef.get();
    }
}
