package com.norvenia.photolab.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.BitmapLoader;

import java.io.IOException;

public class ResourceBitmapTask extends AbstractBitmapTask<Integer> {

    private final Context context;
    private final String uriString;
    private final int size;

    public ResourceBitmapTask(Context context, android.support.v4.util.LruCache<Integer, RotateBitmap> cache, ImageView container,
                              int size, Integer resourceId, Drawable placeholder) {
        super(context.getApplicationContext(), cache, container, resourceId, placeholder);
        this.context = context;
        this.uriString = BitmapLoader.getPreviewPath(resourceId.intValue());
        this.size = size;
    }

    @Override
    protected RotateBitmap loadBitmap() throws IOException {
        return BitmapLoader.loadAsset(context, uriString, size, 6);
    }

}
