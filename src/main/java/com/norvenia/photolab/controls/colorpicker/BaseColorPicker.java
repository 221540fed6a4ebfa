/*
 * Base view for color pickers that keep the current color as HSV in the protected hsv array.
 * setColor fills the array from a color, and touches let the subclass's pick update it. Either way
 * the view redraws and the listener receives the resulting color.
 */
package com.norvenia.photolab.controls.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class BaseColorPicker extends View {

    protected final float[] hsv = new float[3];
    private OnColorChangedListener listener;

    public BaseColorPicker(Context context) {
        super(context);
    }

    public BaseColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    public void setOnColorChangeListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    // x and y are relative (0..1) to the picker's size
    protected abstract void pick(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Width and height must be non-zero because the touch coordinates are divided by them.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && getWidth() > 0 && getHeight() > 0) {
            // Stops scrolling parents from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Clamped to 0..1, so a drag past an edge keeps the edge value; x=150 on a
            // 100-pixel-wide view gives 1.
            pick(Math.max(0, Math.min(event.getX() / getWidth(), 1)), Math.max(0, Math.min(event.getY() / getHeight(), 1)));
            invalidate();
            if (listener != null) {
                listener.onColorChanged(Color.HSVToColor(hsv));
            }
        }
        // Consuming every event, DOWN included, keeps the following MOVE events coming to this
        // view.
        return true;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
