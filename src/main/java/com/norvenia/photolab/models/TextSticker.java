/*
 * A text overlay with content, size, color and font, placed through a TransformData that it wraps
 * and can move, scale and rotate, plus an interaction State. preparePaint builds a drawing Paint
 * from a shared template. The static helpers size text to fit given bounds and render an array of
 * stickers onto a mutable Bitmap, each through a TextStickerDrawable that lays out its text and
 * then draws it. The text is never empty or blank, whether set by a constructor or by setText.
 */
package com.norvenia.photolab.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photolab.controls.stickers.TextStickerDrawable;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.FontUtils;

public class TextSticker extends UnmodifiableTransformData implements Parcelable {

    public enum State {
        NONE, FOCUS, MOVE, GROW_AND_ROTATE
    }

    public static final String EXTRA = TextSticker.class.getName();

    /**
     * Fully opaque, and setTextColor refuses an alpha of 0.
     */
    public static final int DEFAULT_COLOR = Color.argb(255, 1, 42, 122);

    /**
     * Template with antialiasing, bitmap filtering, dithering and text rendering flags; it is
     * never handed out directly, only copied by createPaint.
     */
    private static final Paint DEFAULT_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    /**
     * NONE means inactive, and any other state makes isActive return true.
     */
    private State state = State.NONE;

    private String text;
    private float textSize;
    private int textColor;
    private int fontId;

    public TextSticker(String text, float textSize, int textColor, int fontId, TransformData transformData) {
        super(transformData);

        // Blank text, such as only spaces, is rejected as well.
        if (isEmptyText(text)) {
            throw new IllegalArgumentException("Text is empty!");
        }

        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.fontId = fontId;
    }

    public TextSticker(String text, float textSize, int textColor, int fontId,
                       float scale, float rotation, float centerX, float centerY) {
        this(text, textSize, textColor, fontId, new TransformData(scale, rotation, centerX, centerY));
    }

    public State getState() {
        return state;
    }

    public boolean isActive() {
        return state != State.NONE;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Paint preparePaint(Context context) {
        // Works on a fresh copy on every call, so the shared template keeps its flags and text
        // size unchanged.
        Paint paint = createPaint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(FontUtils.getTypeface(context, fontId));
        return paint;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        if (isEmptyText(text)) {
            throw new IllegalArgumentException("Text is empty!");
        }

        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        // A fully transparent color is rejected, since the text could not be seen.
        if (Color.alpha(textColor) == 0) {
            throw new IllegalArgumentException("Invisible text!");
        }

        this.textColor = textColor;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public void setScale(float scale) {
        transformData.setScale(scale);
    }

    public void rotateBy(float delta) {
        // Adds delta to the current angle; any wrapping of the angle is left to TransformData.
        transformData.setRotation(transformData.getRotation() + delta);
    }

    public void setCenter(float centerX, float centerY) {
        transformData.setCenter(centerX, centerY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is text, size, color, font, then the transform; the Parcel constructor reads
        // in this order.
        dest.writeString(text);
        dest.writeFloat(textSize);
        dest.writeInt(textColor);
        dest.writeInt(fontId);
        // writeParcelable records the class name, so reading it back needs a class loader, which
        // the constructor below supplies.
        dest.writeParcelable(transformData, flags);
    }

    protected TextSticker(Parcel parcel) {
        // Java evaluates arguments left to right, so the reads match the write order. Going
        // through the main constructor checks the text again.
        this(parcel.readString(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.<TransformData>readParcelable(TransformData.class.getClassLoader())
        );
    }

    public static final Parcelable.Creator<TextSticker> CREATOR
            = new TextStickerCreator();

    public static Paint createPaint() {
        return new Paint(DEFAULT_PAINT);
    }

    public static boolean isEmptyText(String text) {
        // trim drops leading and trailing whitespace, so a string of only spaces counts as empty.
        return text == null || text.trim().length() <= 0;
    }

    // Largest text size at which the text still fits into the given bounds
    public static float fitTextSize(Paint textPaint, String text, float maxWidth, float maxHeight) {
        float textSize = 0;

        if (text != null) {
            int length = text.length();
            // Returns 0 when the text is empty, the paint is null, or either bound is not
            // positive.
            if (length > 0 && textPaint != null && !(maxWidth <= 0) && !(maxHeight <= 0)) {
                float width;
                float height;
                do {
                    // Grows the size by 1, starting at 1, until the width or height exceeds its
                    // bound, so the cost is linear in the result. The paint is left at the first
                    // size that did not fit.
                    ++textSize;
                    textPaint.setTextSize(textSize);
                    width = textPaint.measureText(text, 0, length);
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    // Font-metrics top lies above the baseline and is negative, so its absolute
                    // value is added to bottom to give the full line height.
                    height = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom);
                }
                while (width <= maxWidth && height <= maxHeight);

                // If sizes 1 to 24 fit and 25 does not, this returns 24; it returns 0 when even
                // size 1 does not fit.
                return textSize - 1;
            }
        }

        return textSize;
    }

    public static void drawStickers(Context context, Bitmap bitmap, TextSticker[] stickers) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Invalid image!");
        }

        int width = bitmap.getWidth();
        if (width <= 0) {
            throw new IllegalArgumentException("Invalid image!");
        }

        int height = bitmap.getHeight();
        if (height <= 0) {
            throw new IllegalArgumentException("Invalid image!");
        }

        // The bounds span the whole bitmap, the axis factors equal its size, with unit scale, no
        // rotation and center (0.5, 0.5). For an 800x600 bitmap the ranges are 800 and 600 and the
        // pivots 400 and 300.
        SizedTransformData transformData = new SizedTransformData(
                0,
                0,
                width,
                height,
                width,
                height,
                1.0f,
                0.0f,
                0.5f,
                0.5f
        );

        drawStickers(context, bitmap, stickers, transformData.toUnmodifiable());
    }

    public static void drawStickers(Context context, Bitmap bitmap, TextSticker[] stickers,
                                    UnmodifiableSizedTransformData transformData) {
        // A null transform falls back to the overload above, which builds one and calls back with
        // it, so the recursion stops after one round.
        if (transformData == null) {
            drawStickers(context, bitmap, stickers);
        } else if (stickers != null && stickers.length > 0) {
            // The bitmap must be mutable and not recycled, because the Canvas draws directly into
            // it.
            if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()
                    || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                throw new IllegalArgumentException("Invalid image!");
            }

            Canvas canvas = new Canvas(bitmap);

            // Stickers are drawn in array order, so later ones paint over earlier ones; layoutText
            // must run before draw.
            for (TextSticker sticker : stickers) {
                TextStickerDrawable textStickerDrawable =
                        new TextStickerDrawable(context, sticker, transformData);
                textStickerDrawable.layoutText();
                textStickerDrawable.draw(canvas);
            }
        }
    }

    public static final String TAG = AppUtils.getTag(TextSticker.class);
}
