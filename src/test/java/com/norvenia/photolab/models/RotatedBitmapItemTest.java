/*
 * Checks that a RotatedBitmapItem over a 40×20 bitmap, turned by 90, keeps its rotated size when
 * converted with toRotateImage. The converted drawable's intrinsic width and height must equal
 * those of the item's own rotated drawable.
 */
package com.norvenia.photolab.models;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotatedBitmapItemTest {

    @Test
    public void turnedPreviewStaysTurnedAsADrawableItem() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        RotatedBitmapItem item = new RotatedBitmapItem(RuntimeEnvironment.getApplication().getResources(), bitmap, 80, 40);
        item.setRotation(90);

        Drawable shown = item.toRotateImage().getRotatedDrawable();

        // Only sizes are compared, not pixels.
        assertEquals(item.getRotatedDrawable().getIntrinsicWidth(), shown.getIntrinsicWidth());
        assertEquals(item.getRotatedDrawable().getIntrinsicHeight(), shown.getIntrinsicHeight());
    }
}
