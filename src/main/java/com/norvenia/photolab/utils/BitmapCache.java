/*
 * Process-wide LRU cache of RotateBitmap values, sized in bytes to one eighth of the app's memory
 * class; e.g. a memory class of 64 gives 8 MiB (8388608 bytes). The first caller fixes the size,
 * and every key type shares the same instance.
 */
package com.norvenia.photolab.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.norvenia.photolab.models.RotateBitmap;

public class BitmapCache<K> extends LruCache<K, RotateBitmap> {

    public static final String TAG = AppUtils.getTag(BitmapCache.class);

    private static BitmapCache<?> instance;

    private BitmapCache(int maxSize) {
        super(maxSize);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <K> BitmapCache<K> getInstance(Context context) {
        if (instance == null) {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = am.getMemoryClass();
            instance = new BitmapCache<>(1024 * 1024 * memoryClass / 8);
        }
        return (BitmapCache<K>) instance;
    }

    @Override
    protected int sizeOf(K key, RotateBitmap value) {
        Bitmap bitmap = value.getBitmap();
        // Each entry counts at least 1, so one without a bitmap still takes space.
        return bitmap == null ? 1 : Math.max(1, bitmap.getRowBytes() * bitmap.getHeight());
    }

    public void clear() {
        evictAll();
    }
}
