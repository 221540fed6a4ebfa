/*
 * Bitmap-loading task for a template preview. The template id is the cache key and also selects
 * the preview asset path, and loadBitmap decodes that asset at the requested size with both loader
 * flags set. The base class receives the application context, the cache, the target view, the key
 * and the placeholder.
 */
package com.norvenia.photolab.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.BitmapLoader;

import java.io.IOException;

public class PreviewBitmapTask extends AbstractBitmapTask<Integer> {

    private final Context context;
    private final String assetPath;
    private final int size;

    public PreviewBitmapTask(Context context, android.support.v4.util.LruCache<Integer, RotateBitmap> cache, ImageView container,
                             int size, Integer templateId, Drawable placeholder) {
        super(context.getApplicationContext(), cache, container, templateId, placeholder);
        // The caller's context is kept for asset access, while the base class gets the application
        // context.
        this.context = context;
        this.assetPath = BitmapLoader.getPreviewPath(templateId.intValue());
        this.size = size;
    }

    @Override
    protected RotateBitmap loadBitmap() throws IOException {
        // SAMPLE_FLAG and RGB_565_FLAG are combined with bitwise or, so both options reach the
        // loader.
        return BitmapLoader.loadAsset(context, assetPath, size, BitmapLoader.SAMPLE_FLAG | BitmapLoader.RGB_565_FLAG);
    }

}
