/*
 * Transparent drawable shown while a bitmap loads. It holds its task weakly, so getTask returns
 * null once the task is collected; otherwise AbstractBitmapTask can find and cancel the task
 * through it.
 */
package com.norvenia.photolab.loader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

public class PlaceholderTaskDrawable extends ColorDrawable implements TaskProvider {
    private final WeakReference<AbstractBitmapTask> taskRef;

    public PlaceholderTaskDrawable(AbstractBitmapTask task) {
        super(Color.TRANSPARENT);
        taskRef = new WeakReference<AbstractBitmapTask>(task);
    }

    @Override
    public AbstractBitmapTask getTask() {
        return taskRef.get();
    }
}
