/*
 * Draws one red MMMM sticker, centered at 0.75 across and 0.5 down, onto a white 300×100 bitmap
 * with TextSticker.drawStickers, and checks where the ink went.
 */
package com.norvenia.photolab.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    @Test
    public void drawStickersDrawsTheTextWhereTheStickerSits() {
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        TextSticker sticker = new TextSticker("MMMM", 30, Color.RED, 0, 1, 0, 0.75f, 0.5f);

        TextSticker.drawStickers(RuntimeEnvironment.getApplication(), bitmap, new TextSticker[]{sticker});

        int left = 0;
        int right = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    // The center maps to x 225, so every non-white pixel must fall in the right
                    // half, from x 150 up, and at least one must exist.
                    if (x < 150) left++; else right++;
                }
            }
        }
        assertNotEquals(0, right);
        assertEquals(0, left);
    }
}
