/*
 * Callbacks a bitmap task sends, each with its key and the task itself.
 */
package com.norvenia.photolab.loader;

public interface BitmapTaskListener {
    void onLoaded(Object key, AbstractBitmapTask task);
    void onFailed(Object key, AbstractBitmapTask task);
    void onCancelled(Object key, AbstractBitmapTask task);
}
