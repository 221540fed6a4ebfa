/*
 * Loads a cover into an ImageView in two passes. A task built from a Uri first checks
 * BitmapDiskCache. On a miss it returns no bitmap and instead starts a second task through the
 * private constructor, which skips that check and calls the parent loader directly.
 */
package com.norvenia.photolab.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.norvenia.photolab.loader.MediaBitmapTask;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.BitmapDiskCache;

public class ImageLoadTask extends MediaBitmapTask {

    private final Context context;
    /**
     * Set in loadBitmap and read in deliverBitmap to choose between showing the result and
     * starting the second pass.
     */
    private boolean uriMissing = false;
    /**
     * True only for tasks from the private constructor, which skip the disk cache check.
     */
    private boolean fromObject = false;

    public ImageLoadTask(Context context, android.support.v4.util.LruCache cache, ImageView imageView, Uri url, Drawable loadingBitmap, Drawable errorBitmap, int flags) {
        super(context, cache, imageView, url, null, loadingBitmap, errorBitmap, flags);
        this.context = context;
    }

    private ImageLoadTask(Context context, android.support.v4.util.LruCache cache, ImageView imageView, Object url, Drawable loadingBitmap, Drawable errorBitmap, int flags, boolean wait) {
        super(context, cache, imageView, url, null, loadingBitmap, errorBitmap, wait, flags);
        this.context = context;
        this.fromObject = true;
    }

    @Override
    protected RotateBitmap loadBitmap() {
        if (fromObject) {
            return super.loadBitmap();
        } else {
            uriMissing = !BitmapDiskCache.isCached(context, ((Uri)key));
            if (uriMissing) return null;
            else return super.loadBitmap();
        }
    }

    @Override
    protected void deliverBitmap(RotateBitmap bitmap) {
        if (uriMissing && !fromObject) {
            // Not in the disk cache: start a second task that loads the image without this check
            if (!isCancelled() && imageViewRef != null) {
                new ImageLoadTask(context, cache, (ImageView) imageViewRef.get(), key, null, null, flags, true).execute();
            }
        } else {
            super.deliverBitmap(bitmap);
        }
    }
}
