/*
 * Loads a bitmap for an ImageView on a background thread and ties the view to the running load
 * through its drawable. The constructor tags the view with the key and installs a placeholder that
 * holds the task weakly. decodeInBackground tries the LruCache, blocks while waiting is set, and
 * then calls the subclass's loadBitmap. deliverBitmap caches any result but applies it only if the
 * view still carries the same key, and the static helpers find the task through the view's
 * drawable to cancel it or skip a duplicate load.
 */
package com.norvenia.photolab.loader;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.norvenia.photolab.controls.DelegatingDrawable;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class AbstractBitmapTask<T> extends AsyncTask {
    private static final String TAG = AppUtils.getTag(AbstractBitmapTask.class);
    /**
     * May be null, in which case both the lookup and the store are skipped.
     */
    protected final android.support.v4.util.LruCache<T, RotateBitmap> cache;
    /**
     * Weak so that a pending load does not keep a discarded view alive.
     */
    protected final WeakReference<ImageView> imageViewRef;
    protected final T key;
    protected final Context appContext;
    protected final Object lock = new Object();
    /**
     * While this is true and the task is not cancelled, the background thread blocks on lock until
     * it is notified; cancel sends that notification.
     */
    protected boolean waiting = false;
    /**
     * onLoaded fires at most once, after which the listener is dropped; onFailed and onCancelled
     * leave it set.
     */
    private BitmapTaskListener listener;

    public AbstractBitmapTask(Context context, android.support.v4.util.LruCache<T, RotateBitmap> cache, ImageView container, T key, Drawable placeholder) {
        this(context, cache, container, key, placeholder, false);
    }

    protected AbstractBitmapTask(Context context, android.support.v4.util.LruCache<T, RotateBitmap> cache, ImageView container, T key, Drawable placeholder, boolean wait) {
        super(wait);
        this.cache = cache;
        imageViewRef = new WeakReference<ImageView>(container);
        this.appContext = context;
        this.key = key;
        // deliverBitmap compares against this tag, so a view reused for another key ignores this
        // result.
        container.setTag(key);
        // Both placeholder kinds implement TaskProvider, which is how getTask finds this task from
        // the view.
        if (placeholder == null)
            placeholder = new PlaceholderTaskDrawable(this);
        else
            placeholder = new TaskDrawable(placeholder, this);
        container.setImageDrawable(placeholder);
    }

    protected final RotateBitmap decodeInBackground(Object... params) {
        RotateBitmap rotateBitmap = null;
        if (cache != null) {
            // A cache hit returns at once, without waiting or calling loadBitmap.
            rotateBitmap = cache.get(key);
            if (rotateBitmap != null) return rotateBitmap;
        }
        synchronized (lock) {
            while (waiting && !isCancelled()) {
                try {
                    // An interrupt only re-runs the loop check.
                    lock.wait();
                } catch (InterruptedException e) {
                    // quite expected
                }
            }
        }
        // Nothing is loaded once the task is cancelled or the view has been collected, so the
        // result stays null.
        if (!isCancelled() && imageViewRef != null && imageViewRef.get() != null) {
            try {
                rotateBitmap = loadBitmap();
            } catch (Throwable e) {
                // Any throwable becomes null, which deliverBitmap treats as a failure.
                Log.w(TAG, "doInBackground", e);
                rotateBitmap = null;
            }
        }
        return rotateBitmap;
    }

    protected abstract RotateBitmap loadBitmap() throws IOException;

    protected void deliverBitmap(RotateBitmap bitmap) {
        // The result is stored even if the task was cancelled or the view has moved on, so a later
        // request for the key hits the cache.
        if(cache != null && bitmap != null)
            cache.put(key, bitmap);
        if (!isCancelled() && imageViewRef != null) {
            final ImageView photo = imageViewRef.get();
            // For example, if the view was retagged with key B while this task loads A, nothing is
            // applied and no listener is called.
            if (photo != null && key.equals(photo.getTag())) {
                if (bitmap == null) {
                    onLoadFailed();
                } else {
                    applyBitmap(photo, bitmap);
                    if (listener != null) {
                        listener.onLoaded(key, this);
                        listener = null;
                    }
                }
            }
        }
    }

    protected void onLoadFailed() {
        if (listener != null) {
            listener.onFailed(key, this);
        }
    }

    public void setListener(BitmapTaskListener l) {
        listener = l;
    }

    @Override
    public boolean cancel(boolean interrupt) {
        boolean result = super.cancel(interrupt);
        if (listener != null && result) {
            listener.onCancelled(key, this);
        }
        synchronized (lock) {
            // Wakes a thread blocked in decodeInBackground so that it sees the cancel and returns.
            lock.notifyAll();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return decodeInBackground(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBitmap((RotateBitmap) result);
    }

    private static void applyBitmap(ImageView photo, RotateBitmap result) {
        Drawable dr = result.getDrawable();
        Drawable prev = photo.getDrawable();
        // A wrapped placeholder or a DelegatingDrawable result gets a 200 ms crossfade. Otherwise,
        // for example over the transparent PlaceholderTaskDrawable, the new drawable fades its
        // alpha from 0 to 255.
        if (prev instanceof TaskDrawable || dr instanceof DelegatingDrawable) {
            // prev can be null only on the DelegatingDrawable path, so the transition starts from
            // a transparent layer instead.
            if (prev == null) prev = new ColorDrawable(Color.TRANSPARENT);
            TransitionDrawable d = new TransitionDrawable(new Drawable[]{prev, dr});

            photo.setImageDrawable(d);
            d.startTransition(200);
        } else {
            ObjectAnimator alpha = ObjectAnimator.ofPropertyValuesHolder(dr, PropertyValuesHolder.ofInt("alpha", 0, 255));
            alpha.setDuration(200);
            photo.setImageDrawable(dr);
            alpha.start();
        }
    }

    /**
     * @return true to load an image
     */
    public static boolean cancelPreviousLoad(Object key, ImageView container) {
        // Returns false only when the view's task has an equal key and is not cancelled. A task
        // with another key is cancelled and true is returned, just as when there is no task or a
        // cancelled same-key task.
        AbstractBitmapTask prev = getTask(container);
        boolean result = true;
        if (prev != null) {
            if (!prev.key.equals(key)) {
                prev.cancel(true);
            } else if (!prev.isCancelled()) {
                result = false;
            }
        }
        return result;
    }

    public static void cancelLoad(ImageView container) {
        AbstractBitmapTask prev = getTask(container);
        if (prev != null) {
            prev.cancel(true);
        }
    }

    private static AbstractBitmapTask getTask(ImageView container) {
        if (container != null) {
            // Once applyBitmap has replaced the placeholder, or the weak reference has been
            // cleared, no task is found.
            Drawable drawable = container.getDrawable();
            if (drawable instanceof TaskProvider) {
                return ((TaskProvider) drawable).getTask();
            }
        }
        return null;
    }

}
