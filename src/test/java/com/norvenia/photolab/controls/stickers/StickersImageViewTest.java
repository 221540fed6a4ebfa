/*
 * Exercises StickersImageView touch handling on a 400×400 view showing a 200×100 bitmap, which is
 * shown at twice its size as 400×200. Each test starts with one text sticker, Hello, added and
 * focused. One-finger drags move the focused sticker, two fingers scale and turn it without
 * turning the image, and taps move focus between stickers. Sticker centers are stored as fractions
 * of the shown image.
 */
package com.norvenia.photolab.controls.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norvenia.photolab.models.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersImageViewTest {

    private StickersImageView view;
    private TextStickerDrawable sticker;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new StickersImageView(activity);
        activity.setContentView(view);
        view.layout(0, 0, 400, 400);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        sticker = view.addTextSticker("Hello");
    }

    @Test
    public void dragMovesTheFocusedSticker() {
        assertSame(sticker, view.getFocusedSticker());
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 240, 220);
        touch(MotionEvent.ACTION_UP, 240, 220);

        // The 40 and 20 pixel move becomes 0.1 of the shown 400 wide by 200 high image on each
        // axis.
        assertEquals(0.5f + 40 / 400f, sticker.getSticker().getCenterX(), 0.001f);
        assertEquals(0.5f + 20 / 200f, sticker.getSticker().getCenterY(), 0.001f);
    }

    @Test
    public void twoFingersZoomAndRotateTheFocusedSticker() {
        TextSticker text = sticker.getSticker();
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        // The second finger goes down as pointer index 1, encoded in the action bits, 100 pixels
        // to the right of the first.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200);
        // The fingers end about 56 pixels apart instead of 100, at roughly 27 degrees, so the
        // sticker must shrink and turn while the view's own transform keeps zero rotation.
        twoFingers(MotionEvent.ACTION_MOVE, 170, 190, 220, 215);

        assertTrue(text.getScale() < 1f);
        assertNotEquals(0f, text.getRotation(), 0.1f);
        assertEquals(0f, view.getTransformData().getRotation(), 0f);
    }

    @Test
    public void tapFocusesAnotherSticker() {
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        // Hello is dragged 200 pixels down before World is added.
        touch(MotionEvent.ACTION_MOVE, 200, 400);
        touch(MotionEvent.ACTION_UP, 200, 400);
        TextStickerDrawable second = view.addTextSticker("World");
        assertSame(second, view.getFocusedSticker());

        int y = 399;
        // Scans up from the bottom row for a point inside Hello but outside World, so the tap
        // below hits only Hello; if no such point is found, y stops at 0.
        while (y > 0 && (second.containsPoint(200, y) || !sticker.containsPoint(200, y))) {
            y--;
        }
        touch(MotionEvent.ACTION_DOWN, 200, y);
        touch(MotionEvent.ACTION_UP, 200, y);

        assertSame(sticker, view.getFocusedSticker());
        // Focus leaving World resets its state to NONE.
        assertEquals(TextSticker.State.NONE, second.getSticker().getState());
    }

    @Test
    public void tapOnATurnedStickerFocusesIt() {
        view.clearStickers();
        view.setStickers(new TextSticker[]{new TextSticker("Hello World", 20, Color.BLUE, 0, 1, 90, 0.5f, 0.5f)});
        // setStickers leaves no sticker focused, as the next assert checks.
        TextStickerDrawable turned = view.stickers.getFirst();
        assertEquals(null, view.getFocusedSticker());

        // A plain tap with no move must focus the sticker that contains the point.
        touch(MotionEvent.ACTION_DOWN, 200, 120);
        touch(MotionEvent.ACTION_UP, 200, 120);

        assertSame(turned, view.getFocusedSticker());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch because obtain() takes it from a shared pool.
        event.recycle();
    }

    private void twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[0].pressure = 1;
        coords[1].x = x1;
        coords[1].y = y1;
        coords[1].pressure = 1;
        long now = SystemClock.uptimeMillis();
        // Builds one two-pointer event with both ids and coordinates at once, which the
        // single-pointer obtain() cannot express.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
