/*
 * Tests the crop highlight of CropImageView. A 300×200 bitmap is shown in a 600×400 view, so one
 * image pixel spans two view pixels, and the starting crop is the 200×200 square centered on the
 * image. Each drag is one down, move and up gesture. assertCrop turns the normalized crop
 * rectangle back into image pixels by multiplying by 300 and 200.
 */
package com.norvenia.photolab.controls.imagecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norvenia.photolab.models.RotateBitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    private CropImageView view;

    @Before
    public void showImage() {
        view = new CropImageView(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
        view.setImageRotateBitmapResetBase(new RotateBitmap(view.getResources(),
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)), true);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
        view.setHighlightView(1f, false, true);
    }

    @Test
    public void resizeKeepsTheAspectAndStaysInsideTheImage() {
        // The starting square runs from x 50 to 250 in image pixels over the full 200 height,
        // which is view x 100 to 500.
        assertCrop(50, 0, 250, 200);

        // Pulling the right edge at view x 500 in to 400 shrinks the square to 100×100 around the
        // same center (150, 100), so the aspect holds.
        drag(500, 200, 400, 200);
        assertCrop(100, 50, 200, 150);

        // The dragged edge would pass the image, so the square stops at its largest fit, 200×200
        // again.
        drag(400, 200, 1000, 900);
        assertCrop(50, 0, 250, 200);
    }

    @Test
    public void moveIsClampedToTheImage() {
        // Shrinking to the 100×100 square first puts it at view x 200 to 400 and y 100 to 300, so
        // the grab at (300, 200) lands inside it and moves it.
        drag(500, 200, 400, 200);
        // The move of -800, +300 view pixels is -400, +150 image pixels; clamping stops the square
        // at the left and bottom edges, giving 0, 100, 100, 200.
        drag(300, 200, -500, 500);
        assertCrop(0, 100, 100, 200);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void assertCrop(float left, float top, float right, float bottom) {
        RectF r = view.getCropNRotate().cropRect;
        assertEquals(left, r.left * 300, 0.5f);
        assertEquals(top, r.top * 200, 0.5f);
        assertEquals(right, r.right * 300, 0.5f);
        assertEquals(bottom, r.bottom * 200, 0.5f);
        // Whatever the pixel values, the normalized rectangle must lie within 0 to 1.
        assertTrue(r.left >= 0 && r.top >= 0 && r.right <= 1 && r.bottom <= 1);
    }
}
