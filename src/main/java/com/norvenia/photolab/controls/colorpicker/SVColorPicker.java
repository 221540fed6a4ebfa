/*
 * Saturation-value square for the current hue. The x position sets saturation and the y position
 * sets value, bright at the top and black at the bottom, and a circle marks the current point.
 */
package com.norvenia.photolab.controls.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

public class SVColorPicker extends BaseColorPicker {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SVColorPicker(Context context) {
        super(context);
    }

    public SVColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void pick(float x, float y) {
        hsv[1] = x;
        // Inverted so the top edge gives full value; y=0.25 yields value 0.75.
        hsv[2] = 1 - y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The hue comes from hsv[0], which this view changes only through setColor.
        int hue = Color.HSVToColor(new float[]{hsv[0], 1, 1});

        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, width, 0, Color.WHITE, hue, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        // A vertical fade from transparent to black over the white-to-hue layer darkens the lower
        // rows.
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);

        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(height / 100f + 2);
        // The circle is black over the brighter upper half and white over the darker lower half,
        // so it stays visible.
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(hsv[1] * width, (1 - hsv[2]) * height, height / 20f + 4, paint);
    }
}
