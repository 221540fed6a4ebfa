/*
 * Horizontal hue strip that draws all hues from left to right. A touch's x position sets the hue
 * with full saturation and value, and a vertical bar marks the current hue.
 */
package com.norvenia.photolab.controls.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

public class HueColorPicker extends BaseColorPicker {

    /**
     * Seven stops that start and end with red; they are spaced evenly because the positions
     * argument below is null.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HueColorPicker(Context context) {
        super(context);
    }

    public HueColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HueColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void pick(float x, float y) {
        // Capped so that x=1 gives 359.9 rather than 360, which keeps the marker at the right
        // edge; x=0.5 gives 180, cyan.
        hsv[0] = Math.min(x * 360, 359.9f);
        hsv[1] = 1;
        hsv[2] = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, width, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);

        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width / 100f + 2);
        paint.setColor(Color.BLACK);
        // The marker is centered on the hue's x position and spans 2% of the width; on a 500-pixel
        // strip it is 10 pixels wide.
        float x = hsv[0] / 360 * width;
        canvas.drawRect(x - width / 100f, 0, x + width / 100f, height, paint);
    }
}
