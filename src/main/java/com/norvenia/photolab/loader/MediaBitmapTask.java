/*
 * Loads a thumbnail-sized bitmap for a key that may be a Uri, a String or a Long media id. It
 * tries a disk cache, the BitmapLoader helpers or the MediaStore thumbnail tables, depending on
 * the key. An optional source Uri is checked first, and a remote one already in the disk cache is
 * returned directly. Any exception during loading ends as null, which AbstractBitmapTask reports
 * as a failure, and this class then shows the alternate drawable.
 */
package com.norvenia.photolab.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapDiskCache;
import com.norvenia.photolab.utils.BitmapLoader;
import com.norvenia.qtphotolabpro.R;

public class MediaBitmapTask<T> extends AbstractBitmapTask<T> {
    private final Context context;
    /**
     * Kept apart from key: key drives the caches and the view tag, while source is consulted only
     * for the disk-cache shortcut.
     */
    protected final T source;
    protected final int flags;
    /**
     * Shown when a load fails; when it is null, the placeholder stays in place.
     */
    private final Drawable alternate;

    public MediaBitmapTask(Context context, android.support.v4.util.LruCache<T, RotateBitmap> cache, ImageView container, T key, T source, Drawable placeholder, Drawable alternate) {
        this(context, cache, container, key, source, placeholder, alternate, false, 0);
    }

    public MediaBitmapTask(Context context, android.support.v4.util.LruCache<T, RotateBitmap> cache, ImageView container, T key, T source, Drawable placeholder, Drawable alternate, int flags) {
        this(context, cache, container, key, source, placeholder, alternate, false, flags);
    }

    protected MediaBitmapTask(Context context, android.support.v4.util.LruCache<T, RotateBitmap> cache, ImageView container, T key, T source, Drawable placeholder, Drawable alternate, boolean wait, int flags) {
        super(context, cache, container, key, placeholder, wait);
        this.context = context;
        this.alternate = alternate;
        this.flags = flags;
        this.source = source;
    }

    @Override
    protected RotateBitmap loadBitmap() {
        RotateBitmap rotateBitmap = null;
        final ContentResolver contentResolver;
        try {
            contentResolver = context.getContentResolver();
            if (contentResolver == null)
                throw new NullPointerException("ContentResolver");

            // Target side in pixels for every decode path except the getThumbnail fallback, which
            // chooses its size by thumbnail kind.
            int displaySizeTmp = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_side_size);

            // SAMPLE_FLAG is always added; for example, flags 0 gives just SAMPLE_FLAG.
            int loadFlags = flags | BitmapLoader.SAMPLE_FLAG;

            if(source instanceof Uri) {
                Uri sourceUri = (Uri)source;
                // Local Uris skip this shortcut, as do remote ones not yet in the disk cache.
                if(!AppUtils.isLocalUri(sourceUri) && BitmapDiskCache.isCached(context, sourceUri)) {
                    return BitmapDiskCache.loadBitmap(context, sourceUri, displaySizeTmp, loadFlags);
                }
            }

            long id = 0L;
            Uri uri = null;
            if (key instanceof Uri) {
                boolean isCached = BitmapDiskCache.isCached(context, (Uri) key);
                if (isCached) {
                    rotateBitmap = BitmapLoader.loadUri(context, (Uri) key, displaySizeTmp, loadFlags);
                    uri = (Uri) key;
                } else {
                    String scheme = ((Uri) key).getScheme();
                    if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        // For a content Uri with host media, the last path segment is taken as the
                        // id; a path ending in 42 gives id 42. A non-numeric segment throws, and
                        // the outer catch returns null.
                        if ("media".equals(((Uri) key).getHost())) {
                            id = Long.parseLong(((Uri) key).getLastPathSegment());
                        } else {
                            rotateBitmap = BitmapLoader.loadUri(context, (Uri) key, displaySizeTmp, loadFlags);
                        }
                    } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        rotateBitmap = BitmapLoader.loadUri(context, (Uri) key, displaySizeTmp, loadFlags);
                    } else {
                        int resource = AppUtils.getResourceId(((Uri) key));
                        if (resource != 0) {
                            rotateBitmap = BitmapLoader.loadRawResource(context, resource, displaySizeTmp, loadFlags);
                        }
                    }

                    // A remote key that nothing above decoded falls back to the disk-cache loader.
                    if (rotateBitmap == null && ("https".equals(scheme) || "http".equals(scheme))) {
                        rotateBitmap = BitmapDiskCache.loadBitmap(context, (Uri) key, displaySizeTmp, loadFlags);
                    }

                    // uri is set for every Uri key, so for a media key the block below skips the
                    // thumbnail query and loads the key itself.
                    uri = (Uri) key;
                }
            } else if (key instanceof String) {
                rotateBitmap = BitmapLoader.loadUri(context, Uri.parse((String) key), displaySizeTmp, loadFlags);
            } else if (key instanceof Long) {
                // A Long key sets only the id and leaves uri null, so the mini thumbnail query
                // below runs.
                id = (Long) key;
            }

            // Runs only with a nonzero id and no bitmap yet, which means a media content Uri or a
            // Long key. It is skipped once the task is cancelled, so no MediaStore work is done
            // for a dropped view.
            if (rotateBitmap == null && !isCancelled() && id != 0) {
                if (uri == null) {
                    Cursor c = null;
                    try {
                        // Looks up the file path of the id's mini thumbnail. A failure here is
                        // only logged, and uri stays null for the getThumbnail fallback.
                        c = MediaStore.Images.Thumbnails.queryMiniThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                        if (c != null && c.moveToFirst())
                            uri = Uri.parse(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                    } catch (Throwable secondLook) {
                        secondLook.printStackTrace();
                    } finally {
                        if (c != null)
                            c.close();
                    }
                }
                if (uri != null) {
                    rotateBitmap = BitmapLoader.loadUri(context, uri, displaySizeTmp, loadFlags);
                } else {
                    // Above DENSITY_DEFAULT (160 dpi), for example at 320, this asks for
                    // MINI_KIND; at or below it, for MICRO_KIND.
                    int kind = context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_DEFAULT ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND;
                    Bitmap interim = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, kind, null);
                    if (interim != null)
                        rotateBitmap = new RotateBitmap(context.getResources(), interim);
                }
            }
        } catch (Throwable e) {
            // Anything thrown, including a missing ContentResolver, becomes null and so a reported
            // failure.
            e.printStackTrace();
            rotateBitmap = null;
        }
        return rotateBitmap;
    }

    @Override
    protected void onLoadFailed() {
        // The alternate drawable is set only while the view still shows this key; the base class
        // then notifies the listener.
        if (imageViewRef != null) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null && key.equals(imageView.getTag()))
                if (alternate != null)
                    imageView.setImageDrawable(alternate);
        }
        super.onLoadFailed();
    }
}
