/*
 * Drawable that fills its bounds with fromColor at the top, then a vertical gradient to toColor,
 * then toColor below. The shader is rebuilt whenever the bounds change because it is placed
 * relative to bounds.top.
 */
package com.norvenia.photolab.controls.coordinatorlayout;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ColorTransitionDrawable extends Drawable {

    private final int fromColor;
    private final int toColor;
    private final int height;
    private final Paint paint = new Paint();

    /**
     * @param height the band at the top in {@code fromColor}; below it the color passes to {@code toColor}
     */
    public ColorTransitionDrawable(int fromColor, int toColor, int height) {
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.height = height;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // CLAMP extends the end colors. With height 100 and top 0, rows 0 to 100 are fromColor,
        // rows 100 to 200 blend, and everything below 200 is toColor.
        paint.setShader(new LinearGradient(0, bounds.top + height, 0, bounds.top + 2 * height,
                fromColor, toColor, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter act on the shared paint, so they apply to the whole fill.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
