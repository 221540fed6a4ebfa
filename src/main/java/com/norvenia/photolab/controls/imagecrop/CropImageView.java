/*
 * ImageView that draws a draggable crop rectangle over a rotatable image. The crop is kept in
 * coordinates of the rotated image, and baseMatrix fits that image, centred, into the padded view.
 * Touches are hit-tested in view coordinates, converted to image units by the matrix scale,
 * applied as a move or a symmetric resize, then clamped inside the image. getCropNRotate and
 * setCropNRotate exchange the crop as fractions of the rotated size.
 */
package com.norvenia.photolab.controls.imagecrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norvenia.photolab.models.CropNRotateBase;
import com.norvenia.photolab.models.DrawableRotateImage;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.models.RotateImage;

public class CropImageView extends ImageView {

    /**
     * Bit flags: edges combine with OR, so left plus top is 2 | 8 = 10.
     */
    private static final int GROW_NONE = 1;
    private static final int GROW_LEFT_EDGE = 2;
    private static final int GROW_RIGHT_EDGE = 4;
    private static final int GROW_TOP_EDGE = 8;
    private static final int GROW_BOTTOM_EDGE = 16;
    private static final int MOVE = 32;

    private RotateImage image;
    /**
     * In rotated-image pixels, not view pixels; mapped through baseMatrix for drawing and
     * hit-testing.
     */
    private final RectF crop = new RectF();
    private boolean hasCrop;
    /**
     * Width over height; 0 or less means a free crop.
     */
    private float aspect;

    private final Matrix baseMatrix = new Matrix();
    private final RectF viewCrop = new RectF();
    private final RectF viewImage = new RectF();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * Touch slop around crop edges: 20 dp, so 40 px at density 2.
     */
    private final float hysteresis;

    private int motionEdge = GROW_NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        float density = getResources().getDisplayMetrics().density;
        hysteresis = 20 * density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setColor(0xFFFFFFFF);
        shadePaint.setColor(0x99000000);
    }

    public boolean hasImage() {
        return image != null;
    }

    public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetSupp) {
        setRotateImageResetBase(bitmap, resetSupp);
    }

    /**
     * Every new image drops the old crop; hasCrop stays false until setHighlightView or
     * setCropNRotate runs.
     */
    public void setRotateImageResetBase(RotateImage rotateImage, boolean resetSupp) {
        image = rotateImage;
        hasCrop = false;
        super.setImageDrawable(rotateImage == null ? null : rotateImage.getDrawable());
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Plain drawables are wrapped so the rotation and size logic can treat them like any
        // RotateImage.
        setRotateImageResetBase(drawable == null ? null : new DrawableRotateImage(drawable), true);
    }

    public void clear() {
        setRotateImageResetBase(null, true);
    }

    /**
     * The previous crop is discarded and replaced by the largest centred crop for the current
     * aspect.
     */
    public void rotate(int degrees) {
        if (image == null) {
            return;
        }
        image.setRotation(image.getRotation() + degrees);
        updateBaseMatrix();
        setHighlightView(aspect, false, true);
    }

    /**
     * Builds the largest centred crop with the given aspect. For a 400x300 rotated image and
     * aspect 1, 400/300 > 1 so cropW = 300 and the crop is (50, 0, 350, 300).
     */
    public void setHighlightView(float aspect, boolean animate, boolean show) {
        if (image == null) {
            return;
        }
        this.aspect = aspect;
        float w = image.getRotatedWidth(), h = image.getRotatedHeight();
        float cropW = w, cropH = h;
        if (aspect > 0) {
            if (w / h > aspect) {
                cropW = h * aspect;
            } else {
                cropH = w / aspect;
            }
        }
        crop.set((w - cropW) / 2, (h - cropH) / 2, (w + cropW) / 2, (h + cropH) / 2);
        hasCrop = true;
        invalidate();
    }

    /**
     * The crop is stored as fractions and the aspect in scale; (50, 0, 350, 300) on 400x300 gives
     * (0.125, 0, 0.875, 1). No cropRect is set while there is no crop.
     */
    public CropNRotateBase getCropNRotate() {
        CropNRotateBase base = new CropNRotateBase();
        base.scale = aspect;
        if (image != null) {
            base.rotation = image.getRotation();
            if (hasCrop) {
                float w = image.getRotatedWidth(), h = image.getRotatedHeight();
                base.cropRect = new RectF(crop.left / w, crop.top / h, crop.right / w, crop.bottom / h);
            }
        }
        return base;
    }

    public void setCropNRotate(CropNRotateBase settings) {
        if (image == null) {
            return;
        }
        // Rotation is applied first so the fractions below scale against the rotated size.
        if (settings.hasRotation() && settings.rotation != image.getRotation()) {
            image.setRotation(settings.rotation);
            updateBaseMatrix();
        }
        if (settings.hasCropRect()) {
            aspect = settings.scale;
            float w = image.getRotatedWidth(), h = image.getRotatedHeight();
            RectF r = settings.cropRect;
            crop.set(r.left * w, r.top * h, r.right * w, r.bottom * h);
            hasCrop = true;
            invalidate();
        } else {
            setHighlightView(settings.scale, false, true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /**
     * Does nothing before layout, when the view has no size; onSizeChanged calls it again. For a
     * 1000x500 view and 400x300 image, scale = min(2.5, 1.667) = 1.667, the image is 666.7 wide,
     * so x offset is (1000 - 666.7) / 2 = 166.7 and y offset 0.
     */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (image == null || drawable == null || viewW <= 0 || viewH <= 0) {
            return;
        }
        float w = image.getRotatedWidth(), h = image.getRotatedHeight();
        float scale = Math.min(viewW / w, viewH / h);
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate(getPaddingLeft() + (viewW - w * scale) / 2, getPaddingTop() + (viewH - h * scale) / 2);

        Matrix matrix = image.getRotationMatrix();
        // Rotation is computed for the image's width and height; this pre-scale maps the
        // drawable's own size onto them when the two differ.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            matrix.preScale((float) image.getWidth() / drawable.getIntrinsicWidth(),
                    (float) image.getHeight() / drawable.getIntrinsicHeight());
        }
        matrix.postConcat(baseMatrix);
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || !hasCrop) {
            return;
        }
        viewImage.set(0, 0, image.getRotatedWidth(), image.getRotatedHeight());
        baseMatrix.mapRect(viewImage);
        baseMatrix.mapRect(viewCrop, crop);
        // Four strips shade the image outside the crop (above, below, left, right), then the
        // outline is drawn on top.
        canvas.drawRect(viewImage.left, viewImage.top, viewImage.right, viewCrop.top, shadePaint);
        canvas.drawRect(viewImage.left, viewCrop.bottom, viewImage.right, viewImage.bottom, shadePaint);
        canvas.drawRect(viewImage.left, viewCrop.top, viewCrop.left, viewCrop.bottom, shadePaint);
        canvas.drawRect(viewCrop.right, viewCrop.top, viewImage.right, viewCrop.bottom, shadePaint);
        canvas.drawRect(viewCrop, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || !hasCrop) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionEdge = getHit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                // Touches away from the crop are declined so other handlers get the gesture.
                if (motionEdge == GROW_NONE) {
                    return false;
                }
                // Keeps scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (motionEdge != GROW_NONE) {
                    handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionEdge = GROW_NONE;
                return true;
        }
        return true;
    }

    /**
     * Works in view coordinates. An edge flag is set when the touch is within hysteresis of that
     * edge and inside the crop's span along it, widened by hysteresis; near a corner two flags are
     * set. A touch inside with no edge hit becomes MOVE. The last step clears the GROW_NONE bit,
     * so left alone gives 1 | 2 = 3, then 2.
     */
    private int getHit(float x, float y) {
        baseMatrix.mapRect(viewCrop, crop);
        RectF r = viewCrop;
        int hit = GROW_NONE;
        boolean verticalCheck = y >= r.top - hysteresis && y < r.bottom + hysteresis;
        boolean horizCheck = x >= r.left - hysteresis && x < r.right + hysteresis;
        if (Math.abs(r.left - x) < hysteresis && verticalCheck) {
            hit |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < hysteresis && verticalCheck) {
            hit |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < hysteresis && horizCheck) {
            hit |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < hysteresis && horizCheck) {
            hit |= GROW_BOTTOM_EDGE;
        }
        if (hit == GROW_NONE && r.contains(x, y)) {
            hit = MOVE;
        }
        if (hit != GROW_NONE && hit != MOVE) {
            hit &= ~GROW_NONE;
        }
        return hit;
    }

    private void handleMotion(int edge, float dx, float dy) {
        // baseMatrix only scales uniformly and translates, so mapRadius(1) is that scale; dividing
        // turns view pixels into image pixels, e.g. 10 px at scale 2 gives 5.
        float scale = baseMatrix.mapRadius(1f);
        dx /= scale;
        dy /= scale;
        if (edge == MOVE) {
            crop.offset(dx, dy);
        } else {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                dx = 0;
            }
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
                dy = 0;
            }
            // Dragging the left or top edge outwards gives a negative delta, so it is negated to
            // mean growth.
            growBy((edge & GROW_LEFT_EDGE) != 0 ? -dx : dx, (edge & GROW_TOP_EDGE) != 0 ? -dy : dy);
        }
        keepInside();
        invalidate();
    }

    /**
     * Resizes around the centre, so the delta is doubled because both sides move. The minimum is a
     * tenth of the shorter side. With an aspect, the axis with the larger movement drives the
     * width, clamped to fit the image. For 400x300 at aspect 1, width stays between 30 and 300.
     */
    private void growBy(float dx, float dy) {
        float w = image.getRotatedWidth(), h = image.getRotatedHeight();
        float min = Math.min(w, h) / 10;
        float newW, newH;
        if (aspect > 0) {
            newW = Math.abs(dx) >= Math.abs(dy * aspect) ? crop.width() + 2 * dx : (crop.height() + 2 * dy) * aspect;
            newW = Math.max(Math.min(newW, Math.min(w, h * aspect)), Math.min(Math.max(min, min * aspect), Math.min(w, h * aspect)));
            newH = newW / aspect;
        } else {
            newW = Math.max(Math.min(crop.width() + 2 * dx, w), min);
            newH = Math.max(Math.min(crop.height() + 2 * dy, h), min);
        }
        float cx = crop.centerX(), cy = crop.centerY();
        crop.set(cx - newW / 2, cy - newH / 2, cx + newW / 2, cy + newH / 2);
    }

    /**
     * Shifts the crop instead of shrinking it, which is enough while the crop is no larger than
     * the image, as growBy and setHighlightView keep it.
     */
    private void keepInside() {
        float w = image.getRotatedWidth(), h = image.getRotatedHeight();
        if (crop.left < 0) {
            crop.offset(-crop.left, 0);
        } else if (crop.right > w) {
            crop.offset(w - crop.right, 0);
        }
        if (crop.top < 0) {
            crop.offset(0, -crop.top);
        } else if (crop.bottom > h) {
            crop.offset(0, h - crop.bottom);
        }
    }
}
