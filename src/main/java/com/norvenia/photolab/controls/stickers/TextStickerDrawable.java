/*
 * Draws a text sticker along a straight, possibly rotated baseline and, while the sticker is
 * active, a white frame with a black shadow and dot handles at its four corners. layoutText is the
 * central step: it measures the text with the sticker's paint, derives scale limits and center
 * bounds, then computes pixel coordinates for the frame, the hit-test quad and the baseline path
 * from the layout and the sticker's center, scale and rotation. draw, drawBorder and containsPoint
 * only read what layoutText last stored, so it has to run again after the text, scale, center,
 * rotation or layout change. The movement and zoom methods edit the sticker model directly and
 * clamp against those stored limits. Every Drawable setter it overrides throws, so it is driven
 * only through its own methods.
 */
package com.norvenia.photolab.controls.stickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.models.UnmodifiableSizedTransformData;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

import org.xmlpull.v1.XmlPullParser;

public class TextStickerDrawable extends Drawable {
    public static final String TAG = AppUtils.getTag(TextStickerDrawable.class);
    private final float blackPointRadius;
    private final Paint blackPointPaint;
    private final Paint borderPaint;
    private final float borderOffset;
    private final float borderWidth;
    /**
     * Allowed range for the sticker center, in the units of getCenterX/getCenterY; it starts as
     * the whole 0..1 square and is narrowed by updateBounds.
     */
    private final RectF bounds = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    /**
     * Four frame corners as x,y pairs, ordered top-left, top-right, bottom-right, bottom-left
     * before rotation; outlinePoints uses the same order, pushed outward by borderWidth for the
     * shadow.
     */
    private final float[] borderPoints;
    private final float[] outlinePoints;
    /**
     * Set by updateScaleLimits and applied by zoom; both stay 0 until layoutText has measured
     * nonempty text.
     */
    private float maxScale;
    private float minScale;
    private final Paint shadowPaint;
    /**
     * Hit-test quad in the same corner order as borderPoints, spanning the scaled font's full
     * top-to-bottom metrics rather than only the glyph box.
     */
    private final float[] textCorners;
    private final Path textPath;
    private final Paint textPaint;
    /**
     * Horizontal start offset along textPath, so the left edge of the glyph box lands on the
     * path's first point.
     */
    private float textOffset;
    private final TextSticker sticker;
    /**
     * Not null-checked; moveBy, updateBounds, updateScaleLimits and layoutText all dereference it.
     */
    private UnmodifiableSizedTransformData layout;
    private final float whitePointRadius;
    private final Paint whitePointPaint;
    private Context context;

    /**
     * Only a null sticker is rejected. Resource sizes are read in pixels. Shadow and border share
     * one stroke width, a quarter of sticker_border_size, and the shadow line sits exactly one
     * width farther out, so the two centered strokes lie side by side without overlapping.
     */
    public TextStickerDrawable(Context context, TextSticker sticker, UnmodifiableSizedTransformData layout) {
        this.textPath = new Path();
        this.textPaint = new Paint();
        this.textCorners = new float[8];
        this.borderPoints = new float[8];
        this.outlinePoints = new float[8];
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.whitePointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.blackPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (sticker == null) {
            throw new IllegalArgumentException("TextSticker = null");
        }
        this.context = context;
        this.sticker = sticker;
        setLayout(layout);
        this.borderOffset = context.getResources().getDimensionPixelSize(R.dimen.sticker_border_offset);
        this.borderWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_border_size) / 4.0f;
        this.shadowPaint.setColor(Color.BLACK);
        this.shadowPaint.setStyle(Style.STROKE);
        this.shadowPaint.setStrokeWidth(this.borderWidth);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStyle(Style.STROKE);
        this.borderPaint.setStrokeWidth(this.borderWidth);
        this.blackPointPaint.setColor(Color.BLACK);
        this.blackPointRadius = context.getResources().getDimensionPixelSize(R.dimen.sticker_border_black_point_radius);
        this.whitePointPaint.setColor(Color.WHITE);
        this.whitePointRadius = context.getResources().getDimensionPixelSize(R.dimen.sticker_border_white_point_radius);
    }

    public TextSticker getSticker() {
        return this.sticker;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean setState(int[] stateSet) {
        throw new UnsupportedOperationException();
    }

    /**
     * State is derived only from the sticker model, which is why setState throws. FOCUS, MOVE and
     * GROW_AND_ROTATE report the window-focused and focused states, and every other sticker state
     * reports none; a new array is built on each call.
     */
    @Override
    public int[] getState() {
        switch (this.sticker.getState()) {
            case FOCUS:
            case MOVE:
            case GROW_AND_ROTATE:
                return new int[]{android.R.attr.state_window_focused, android.R.attr.state_focused};
            default:
                return new int[0];
        }
    }

    /**
     * Text first and frame second, so the frame is painted over the text; a null canvas is
     * ignored.
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawTextOnPath(this.sticker.getText(), this.textPath, this.textOffset, 0.0f, this.textPaint);
            drawBorder(canvas);
        }
    }

    /**
     * Draws nothing unless the sticker is active. Black shadow edges go on outlinePoints first,
     * then white edges on borderPoints, then at each corner a black dot covered by a white dot.
     */
    public void drawBorder(Canvas canvas) {
        if (this.sticker.isActive()) {
            canvas.drawLine(this.outlinePoints[0], this.outlinePoints[1], this.outlinePoints[2], this.outlinePoints[3], this.shadowPaint);
            canvas.drawLine(this.outlinePoints[2], this.outlinePoints[3], this.outlinePoints[4], this.outlinePoints[5], this.shadowPaint);
            canvas.drawLine(this.outlinePoints[4], this.outlinePoints[5], this.outlinePoints[6], this.outlinePoints[7], this.shadowPaint);
            canvas.drawLine(this.outlinePoints[6], this.outlinePoints[7], this.outlinePoints[0], this.outlinePoints[1], this.shadowPaint);
            canvas.drawLine(this.borderPoints[0], this.borderPoints[1], this.borderPoints[2], this.borderPoints[3], this.borderPaint);
            canvas.drawLine(this.borderPoints[2], this.borderPoints[3], this.borderPoints[4], this.borderPoints[5], this.borderPaint);
            canvas.drawLine(this.borderPoints[4], this.borderPoints[5], this.borderPoints[6], this.borderPoints[7], this.borderPaint);
            canvas.drawLine(this.borderPoints[6], this.borderPoints[7], this.borderPoints[0], this.borderPoints[1], this.borderPaint);
            canvas.drawCircle(this.borderPoints[0], this.borderPoints[1], this.blackPointRadius, this.blackPointPaint);
            canvas.drawCircle(this.borderPoints[0], this.borderPoints[1], this.whitePointRadius, this.whitePointPaint);
            canvas.drawCircle(this.borderPoints[2], this.borderPoints[3], this.blackPointRadius, this.blackPointPaint);
            canvas.drawCircle(this.borderPoints[2], this.borderPoints[3], this.whitePointRadius, this.whitePointPaint);
            canvas.drawCircle(this.borderPoints[4], this.borderPoints[5], this.blackPointRadius, this.blackPointPaint);
            canvas.drawCircle(this.borderPoints[4], this.borderPoints[5], this.whitePointRadius, this.whitePointPaint);
            canvas.drawCircle(this.borderPoints[6], this.borderPoints[7], this.blackPointRadius, this.blackPointPaint);
            canvas.drawCircle(this.borderPoints[6], this.borderPoints[7], this.whitePointRadius, this.whitePointPaint);
        }
    }

    /**
     * Only swaps the reference and recomputes nothing; layoutText must run before the new layout
     * affects drawing or hit-testing.
     */
    public void setLayout(UnmodifiableSizedTransformData layout) {
        if (this.layout != layout) {
            this.layout = layout;
        }
    }

    /**
     * Changes only the model's rotation; the frame and path follow after the next layoutText.
     */
    public void rotateBy(float angle) {
        this.sticker.rotateBy(angle);
    }

    public void setCenter(float x, float y) {
        // Clamps each coordinate into bounds. When left is greater than right, the outer min wins
        // and x becomes right (top/bottom likewise).
        this.sticker.setCenter(Math.min(Math.max(x, this.bounds.left), this.bounds.right), Math.min(Math.max(y, this.bounds.top), this.bounds.bottom));
    }

    /**
     * Converts a pixel delta into center units by dividing by the layout's offset factors, the
     * same factors layoutText multiplies by to place the sticker; e.g. a 50 px drag with offsetX
     * 1000 moves the center by 0.05. It does nothing while either factor is zero or negative,
     * which also avoids a division by zero.
     */
    public void moveBy(float fx, float fy) {
        float scaledWidth = this.layout.getOffsetX();
        float scaledHeight = this.layout.getOffsetY();
        if (!(scaledWidth <= 0.0f) && !(scaledHeight <= 0.0f)) {
            setCenter((fx / scaledWidth) + this.sticker.getCenterX(), (fy / scaledHeight) + this.sticker.getCenterY());
        }
    }

    /**
     * Keeps the center at least half the text's shorter pixel side from each edge. E.g. text 200 x
     * 80 px with offsetX 1000 and offsetY 500 gives freeSpace 40, so x is limited to 0.04..0.96
     * and y to 0.08..0.92; the current center is reclamped at once.
     */
    public void updateBounds(float width, float height) {
        float freeSpace = Math.min(width, height) / 2.0f;
        float offsetX = freeSpace / this.layout.getOffsetX();
        float offsetY = freeSpace / this.layout.getOffsetY();
        this.bounds.left = offsetX;
        this.bounds.right = 1.0f - offsetX;
        this.bounds.top = offsetY;
        this.bounds.bottom = 1.0f - offsetY;
        setCenter(this.sticker.getCenterX(), this.sticker.getCenterY());
    }

    public void zoom(float factor) {
        float curScale = this.sticker.getScale();
        // Upper limit is maxScale. The lower limit is min(current, minScale), so a scale already
        // below minScale can't shrink further but isn't pushed up. E.g. current 2, factor 0.1,
        // minScale 0.5 gives max(0.2, 0.5) = 0.5; current 3 with factor 1 and maxScale 2 drops to
        // 2.
        this.sticker.setScale(Math.max(Math.min(curScale * factor, this.maxScale), Math.min(curScale, this.minScale)));
    }

    /**
     * Receives unscaled text size. E.g. sticker_min_size 48 px, layout scale 0.5 and text 300 x
     * 100 give minScale 48 / 0.5 / 100 = 0.96; a 1000 x 800 layout gives maxScale 800 * 0.9 / 300
     * = 2.4. zoom(1) then pulls the current scale inside these limits.
     */
    public void updateScaleLimits(float textWidth, float textHeight) {
        this.minScale = Math.max(0.001f, (this.context.getResources().getDimensionPixelSize(R.dimen.sticker_min_size) / this.layout.getScale()) / Math.min(textWidth, textHeight));
        this.maxScale = Math.max(this.minScale, (Math.min(this.layout.getWidth(), this.layout.getHeight()) * 0.9f) / Math.max(textWidth, textHeight));
        zoom(1.0f);
    }

    public void layoutText() {
        // Returns without touching anything when the layout's scaled size or the measured text is
        // empty, so the previous geometry, path and hit quad stay as they were.
        if (!(this.layout.getScaledWidth() <= 0.0f) && !(this.layout.getScaledHeight() <= 0.0f)) {
            String text = this.sticker.getText();
            int length = text.length();
            Paint paint = this.sticker.preparePaint(this.context);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, length, bounds);
            float textWidth = bounds.width();
            float textHeight = bounds.height();
            if (!(textWidth <= 0.0f) && !(textHeight <= 0.0f)) {
                FontMetrics metrics = paint.getFontMetrics();
                // First pass measures at the sticker's own text size, using the full font height;
                // the resulting limits may change the sticker scale that the next lines read.
                updateScaleLimits(textWidth, metrics.bottom - metrics.top);
                this.textPaint.set(paint);
                // Pixel size is text size times sticker scale times layout scale, e.g. 40 x 1.5 x
                // 0.5 = 30 px.
                this.textPaint.setTextSize((this.sticker.getTextSize() * this.sticker.getScale()) * this.layout.getScale());
                Rect brect = new Rect();
                this.textPaint.getTextBounds(text, 0, length, brect);
                this.textOffset = -brect.left;
                textWidth = brect.width();
                textHeight = brect.height();
                if (!(textWidth <= 0.0f) && !(textHeight <= 0.0f)) {
                    // Bounds are derived from the scaled pixel size, before it is halved below.
                    updateBounds(textWidth, textHeight);
                    textWidth /= 2.0f;
                    textHeight /= 2.0f;
                    // Pixel position of the sticker center: the layout pivot plus the center's
                    // distance from the layout center, scaled by the offset factors.
                    float rotationCenterX = this.layout.getPivotX() + (this.layout.getOffsetX() * (this.sticker.getCenterX() - this.layout.getCenterX()));
                    float rotationCenterY = this.layout.getPivotY() + (this.layout.getOffsetY() * (this.sticker.getCenterY() - this.layout.getCenterY()));
                    float scaledLeft = rotationCenterX - textWidth;
                    float scaledRight = rotationCenterX + textWidth;
                    // Frame corners sit borderOffset outside the half-size glyph box around the
                    // rotation center.
                    this.borderPoints[6] = scaledLeft - this.borderOffset;
                    this.borderPoints[0] = scaledLeft - this.borderOffset;
                    this.borderPoints[3] = (rotationCenterY - this.borderOffset) - textHeight;
                    this.borderPoints[1] = (rotationCenterY - this.borderOffset) - textHeight;
                    this.borderPoints[4] = this.borderOffset + scaledRight;
                    this.borderPoints[2] = this.borderOffset + scaledRight;
                    this.borderPoints[7] = (rotationCenterY + this.borderOffset) + textHeight;
                    this.borderPoints[5] = (rotationCenterY + this.borderOffset) + textHeight;
                    this.outlinePoints[6] = this.borderPoints[0] - this.borderWidth;
                    this.outlinePoints[0] = this.borderPoints[0] - this.borderWidth;
                    this.outlinePoints[3] = this.borderPoints[1] - this.borderWidth;
                    this.outlinePoints[1] = this.borderPoints[1] - this.borderWidth;
                    this.outlinePoints[4] = this.borderPoints[2] + this.borderWidth;
                    this.outlinePoints[2] = this.borderPoints[2] + this.borderWidth;
                    this.outlinePoints[7] = this.borderPoints[5] + this.borderWidth;
                    this.outlinePoints[5] = this.borderPoints[5] + this.borderWidth;
                    // Baseline height that puts the middle of the glyph box on the rotation
                    // center; brect.top is negative above the baseline, and the sum is halved with
                    // integer division.
                    float[] linePoints = new float[]{scaledLeft, rotationCenterY - ((brect.top + brect.bottom) / 2), scaledRight, 0.0f};
                    linePoints[3] = linePoints[1];
                    // Refills metrics from the scaled paint, so the hit quad uses the pixel-sized
                    // font top and bottom.
                    this.textPaint.getFontMetrics(metrics);
                    this.textCorners[0] = scaledLeft;
                    this.textCorners[6] = scaledLeft;
                    this.textCorners[2] = scaledRight;
                    this.textCorners[4] = scaledRight;
                    this.textCorners[3] = linePoints[1] + metrics.top;
                    this.textCorners[1] = linePoints[1] + metrics.top;
                    this.textCorners[7] = linePoints[3] + metrics.bottom;
                    this.textCorners[5] = linePoints[3] + metrics.bottom;
                    // Java's % keeps the sign, so a negative sum is shifted up; e.g. layout -30
                    // plus sticker -60 gives -90, then 270.
                    float angle = (this.layout.getRotation() + this.sticker.getRotation()) % 360.0f;
                    if (angle != 0.0f) {
                        if (angle < 0.0f) {
                            angle += 360.0f;
                        }
                        // All point sets rotate about the same center, keeping frame, hit quad and
                        // baseline aligned.
                        Matrix m = new Matrix();
                        m.postRotate(angle, rotationCenterX, rotationCenterY);
                        m.mapPoints(this.borderPoints);
                        m.mapPoints(this.outlinePoints);
                        m.mapPoints(this.textCorners);
                        m.mapPoints(linePoints);
                        // The nudges keep the rotated endpoints distinct; an equal x would make
                        // the division below divide by zero.
                        if (linePoints[0] == linePoints[2]) {
                            linePoints[2] = linePoints[2] + 1.0E-4f;
                        }
                        if (linePoints[1] == linePoints[3]) {
                            linePoints[3] = linePoints[3] + 1.0E-4f;
                        }
                        // Keep the rotated baseline direction, but stretch its horizontal extent to the full text width
                        textWidth = linePoints[2] > linePoints[0] ? linePoints[0] + 2.0f * textWidth : linePoints[0] - 2.0f * textWidth;
                        // End y is linear interpolation along the rotated line. E.g. start (100,
                        // 200), rotated end (170.7, 270.7) and half width 50 give new x 200 and y
                        // 200 + 70.7 * 100 / 70.7 = 300.
                        linePoints[3] = ((linePoints[3] - linePoints[1]) * (textWidth - linePoints[0])) / (linePoints[2] - linePoints[0]) + linePoints[1];
                        linePoints[2] = textWidth;
                        if (linePoints[0] == linePoints[2]) {
                            linePoints[2] = linePoints[2] + 1.0E-4f;
                        }
                        if (linePoints[1] == linePoints[3]) {
                            linePoints[3] = linePoints[3] + 1.0E-4f;
                        }
                    }
                    // Path holds exactly one segment, rebuilt on every successful layout.
                    this.textPath.reset();
                    this.textPath.moveTo(linePoints[0], linePoints[1]);
                    this.textPath.lineTo(linePoints[2], linePoints[3]);
                }
            }
        }
    }

    /**
     * Applies the sticker scale but not the layout scale, unlike layoutText; returns a new Rect,
     * with coordinates relative to the baseline as getTextBounds gives them.
     */
    public Rect measureText() {
        Rect bounds = new Rect();
        String text = this.sticker.getText();
        Paint paint = this.sticker.preparePaint(this.context);
        paint.setTextSize(this.sticker.getTextSize() * this.sticker.getScale());
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    // The point is inside when it lies on the same side of every edge of the text quad (or on an edge)
    public boolean containsPoint(float fx, float fy) {
        // The first edge fixes the expected sign s and each later edge must match it. E.g. for the
        // square (0,0),(10,0),(10,10),(0,10), point (5,5) gives 50 and 50 and passes, while (15,5)
        // gives 50 then -50 and fails. Until layoutText fills textCorners they are all zero, so
        // every product is zero and any point counts as inside.
        float t = cross(this.textCorners[0], this.textCorners[1], this.textCorners[2], this.textCorners[3], fx, fy);
        if (t == 0.0f) {
            return true;
        }
        boolean s = t > 0.0f;
        t = cross(this.textCorners[2], this.textCorners[3], this.textCorners[4], this.textCorners[5], fx, fy);
        if (t == 0.0f) {
            return true;
        }
        if (t > 0.0f != s) {
            return false;
        }
        t = cross(this.textCorners[4], this.textCorners[5], this.textCorners[6], this.textCorners[7], fx, fy);
        if (t == 0.0f) {
            return true;
        }
        if (t > 0.0f != s) {
            return false;
        }
        t = cross(this.textCorners[6], this.textCorners[7], this.textCorners[0], this.textCorners[1], fx, fy);
        if (t == 0.0f) {
            return true;
        }
        if (t > 0.0f != s) {
            return false;
        }
        return true;
    }

    // Sign tells on which side of the edge a->b the point f lies
    private static float cross(float ax, float ay, float bx, float by, float fx, float fy) {
        // Z component of (b - a) x (f - b); the two signs mark opposite sides, and zero means f is
        // on the line through a and b.
        return ((bx - ax) * (fy - by)) - ((by - ay) * (fx - bx));
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) {
        // This and the overrides below throw instead of acting, so standard calls such as inflate,
        // setBounds or setAlpha can't be applied to this drawable.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBounds(Rect bounds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setChangingConfigurations(int configs) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void setDither(boolean dither) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateSelf() {
        // Redraw can't be requested through the drawable; FocusStickerTask invalidates the owning
        // view instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAlpha(int alpha) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setColorFilter(int color, Mode mode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearColorFilter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void jumpToCurrentState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getOpacity() {
        // One of the few framework overrides that answers instead of throwing, reporting the
        // drawable as transparent.
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public Region getTransparentRegion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Drawable mutate() {
        // Throws as well, so no separate mutable instance can be obtained through mutate.
        throw new UnsupportedOperationException();
    }
}
