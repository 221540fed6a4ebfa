/*
 * Holds one input image for a request: its uri, an optional crop rectangle, and a rotation that
 * defaults to 0 when none is given.
 */
package com.norvenia.photo.opeapi;

import android.graphics.RectF;
import android.net.Uri;

public class ImageSpec {

    public final Uri uri;
    public final RectF crop;
    public final int rotation;

    public ImageSpec(Uri uri, RectF crop, Integer rotation) {
        this.uri = uri;
        this.crop = crop;
        this.rotation = rotation != null ? rotation : 0;
    }
}
