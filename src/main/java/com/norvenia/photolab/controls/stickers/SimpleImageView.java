/*
 * Image view that draws its drawable through a matrix built from a shared transform record holding
 * a scale and a center point given as fractions of the image. updateImageMatrix recomputes the fit
 * scale and the matrix whenever the bitmap, the view size or the transform changes. Touch input
 * feeds a two-finger detector for pinch zoom, a double-tap detector and single-finger drags that
 * pan the center. applyScale and applyTranslation clamp and write the record, and callers then run
 * updateImageMatrix and invalidate. setTransformData marks the state as restored, so the next new
 * image size keeps it instead of refitting.
 */
package com.norvenia.photolab.controls.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norvenia.photolab.models.SizedTransformData;
import com.norvenia.photolab.models.TransformData;
import com.norvenia.photolab.models.UnmodifiableSizedTransformData;
import com.norvenia.photolab.models.UnmodifiableTransformData;

public class SimpleImageView extends ImageView implements TwoFingerGestureListener {

    private static final float MAX_ZOOM = 4f;

    final SizedTransformData transformData = new SizedTransformData(0, 0, 0, 0, 0, 0, 1, 0, 0.5f, 0.5f);
    /**
     * Scale at which the whole image fits inside the view; updateImageMatrix recomputes it and it
     * is the lower zoom limit.
     */
    float minScale = 1;
    private boolean supportZoom = true;
    /**
     * Set by setTransformData so the next image-size change keeps the supplied scale and center
     * instead of fitting; it is cleared once used.
     */
    private boolean restored;
    private float lastX;
    private float lastY;
    private TwoFingerGestureDetector twoFingerDetector;
    private GestureDetector gestureDetector;

    public SimpleImageView(Context context) {
        super(context);
        init(context);
    }

    public SimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // MATRIX scale type makes the view draw with the matrix set in updateImageMatrix.
        setScaleType(ScaleType.MATRIX);
        twoFingerDetector = new TwoFingerGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new ImageDoubleTapListener(this));
    }

    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    public TransformData getTransformData() {
        return transformData;
    }

    public void setTransformData(UnmodifiableTransformData data) {
        transformData.setScale(data.getScale());
        transformData.setRotation(data.getRotation());
        transformData.setCenter(data.getCenterX(), data.getCenterY());
        // Without this flag, the size-change branch in updateImageMatrix would replace these
        // values with the fit scale and a centered image.
        restored = true;
        if (updateImageMatrix()) {
            invalidate();
        }
    }

    public UnmodifiableSizedTransformData getUnmodifiableSizedTransformData() {
        return transformData.toUnmodifiable();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (updateImageMatrix()) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    // lays the image out by the transform data; false while the image or the view has no size
    protected boolean updateImageMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }

        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // Fit scale: a 1000x500 image in a 500x500 view gives min(0.5, 1) = 0.5, so the whole
        // image shows.
        minScale = Math.min(width / imageWidth, height / imageHeight);
        transformData.setScaledX(0, width);
        transformData.setScaledY(0, height);
        // scaleX and scaleY hold the last image size, so a different size means a new image. The
        // new image is fitted and centered unless a restored transform is pending.
        if (imageWidth != transformData.getScaleX() || imageHeight != transformData.getScaleY()) {
            transformData.setScaleX(imageWidth);
            transformData.setScaleY(imageHeight);
            if (restored) {
                restored = false;
            } else {
                transformData.setScale(minScale);
                transformData.setCenter(0.5f, 0.5f);
            }
        }

        // The center point, as a fraction of the image, is moved to the origin, then scaled, then
        // moved to the record's pivot. For example, center 0.5 on a 1000 px wide image translates
        // by -500, and scale 0.5 turns that into -250 before the pivot is added.
        Matrix matrix = new Matrix();
        matrix.postTranslate(-transformData.getCenterX() * imageWidth, -transformData.getCenterY() * imageHeight);
        matrix.postScale(transformData.getScale(), transformData.getScale());
        matrix.postTranslate(transformData.getPivotX(), transformData.getPivotY());
        setImageMatrix(matrix);
        return true;
    }

    // ignoreLimits lets the scale leave the fit..MAX_ZOOM range
    boolean applyScale(float scale, boolean ignoreLimits) {
        if (!ignoreLimits) {
            // The scale is clamped between fit and MAX_ZOOM times fit; with minScale 0.5 that is
            // 0.5 to 2.
            scale = Math.max(minScale, Math.min(scale, minScale * MAX_ZOOM));
        }
        if (scale <= 0 || scale == transformData.getScale()) {
            return false;
        }
        transformData.setScale(scale);
        // The center is clamped again so that a zoom-out cannot leave the edges of the view
        // uncovered.
        applyTranslation(transformData.getCenterX(), transformData.getCenterY());
        return true;
    }

    // centres the view on the given image point, keeping the image over the view
    void applyTranslation(float cx, float cy) {
        transformData.setCenter(clampCenter(cx, transformData.getScaledX(), transformData.getRangeX()),
                clampCenter(cy, transformData.getScaledY(), transformData.getRangeY()));
    }

    private static float clampCenter(float center, float imageSize, float viewSize) {
        // With no size known, the center is only kept inside the image, in the range 0 to 1.
        if (imageSize <= 0) {
            return Math.max(0, Math.min(center, 1));
        }
        // An image no larger than the view cannot pan, so it is centered.
        if (imageSize <= viewSize) {
            return 0.5f;
        }
        // half is half the view measured in image fractions. A 500 px view over a 1000 px image
        // gives 0.25, so the center stays within 0.25 to 0.75 and no image edge moves inside the
        // view.
        float half = viewSize / imageSize / 2;
        return Math.max(half, Math.min(center, 1 - half));
    }

    // feeds the two-finger detector; true while a two-finger gesture goes on
    protected boolean handleScaleGesture(MotionEvent event) {
        twoFingerDetector.handleTouchEvent(event);
        return twoFingerDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The two-finger detector sees every event first, so it keeps tracking pointers even when
        // zoom is off.
        boolean inProgress = handleScaleGesture(event);
        if (supportZoom) {
            gestureDetector.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        // Panning happens only for one pointer outside a pinch. Dividing the pixel delta by the
        // scaled size turns it into an image fraction, and subtracting it makes the image follow
        // the finger; a 100 px drag over 1000 px moves the center 0.1 the other way.
        if (action == MotionEvent.ACTION_MOVE && supportZoom && !inProgress && event.getPointerCount() == 1
                && transformData.getScaledX() > 0 && transformData.getScaledY() > 0) {
            applyTranslation(transformData.getCenterX() - (event.getX() - lastX) / transformData.getScaledX(),
                    transformData.getCenterY() - (event.getY() - lastY) / transformData.getScaledY());
            if (updateImageMatrix()) {
                invalidate();
            }
        }
        if (action != MotionEvent.ACTION_POINTER_UP) {
            lastX = event.getX();
            lastY = event.getY();
        } else {
            // When a pointer lifts, tracking moves to the remaining one (index 1 if pointer 0
            // leaves, otherwise 0), so the next move does not jump.
            int index = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
        }
        return true;
    }

    @Override
    public boolean onTransformBegin(TransformGesture detector) {
        return supportZoom;
    }

    @Override
    public boolean onTransform(TransformGesture detector) {
        float scaleFactor = detector.getScaleFactor();
        // The factor multiplies the current scale and applyScale clamps the result; the view
        // redraws only if the scale changed and the layout succeeded.
        if (scaleFactor > 0 && applyScale(transformData.getScale() * scaleFactor, false) && updateImageMatrix()) {
            invalidate();
        }
        return true;
    }

    @Override
    public void onTransformEnd(TransformGesture detector) {
    }
}
