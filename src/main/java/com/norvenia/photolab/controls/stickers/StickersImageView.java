/*
 * Draws a stack of text stickers over the zoomable image of its parent view and lets the user
 * focus, drag, scale and rotate them. The stickers list is the shared state. Its head is the
 * topmost sticker, drawn last, and getFocusedSticker looks only at the head, so focusing a sticker
 * means moving it there. Single-finger events go through the double-tap detector and then the
 * switch in onTouchEvent. Two-finger scaling and rotation arrive through the onTransform
 * callbacks. State changes are reported to the optional OnStickerStateChangeListener, and after a
 * sticker's state or geometry changes, layoutText runs before invalidate.
 */
package com.norvenia.photolab.controls.stickers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.models.UnmodifiableSizedTransformData;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.FontUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class StickersImageView extends SimpleImageView {

    public static final String TAG = AppUtils.getTag(StickersImageView.class);

    /**
     * The head is the topmost sticker and the only one getFocusedSticker can return; onDraw walks
     * from tail to head so the head is painted over the rest.
     */
    final LinkedList<TextStickerDrawable> stickers = new LinkedList<>();
    /**
     * When false, touch and transform events fall through to the parent view, and stickers added
     * with focus stay unfocused.
     */
    private boolean editable = true;
    /**
     * Time stamp of the pending long-press focus, or -1 when there is none; double taps, releases,
     * drags and transforms set it back to -1.
     */
    Long pressTime = -1L;
    /**
     * Where the current finger went down; a negative coordinate (MIN_VALUE or -1) marks the touch
     * as abandoned, so ACTION_UP ignores it and ACTION_MOVE will not start a drag.
     */
    final PointF downPoint = new PointF(-1, -1);
    /**
     * Position at the previous move, used for per-event drag deltas; a negative value means no
     * drag is being tracked.
     */
    final PointF lastPoint = new PointF(-1, -1);
    /**
     * Distance under which a press still counts as a tap rather than a drag.
     */
    private int touchSlop;
    private GestureDetector doubleTapDetector;
    OnStickerStateChangeListener stickerStateListener;

    public StickersImageView(Context context) {
        super(context);
        init(context);
    }

    public StickersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickersImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public StickersImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = computeTouchSlop(context);
        // The detector sees every event first in onTouchEvent, and a consumed double tap skips the
        // normal tap handling.
        doubleTapDetector = new GestureDetector(context, new StickersDoubleTapListener(this));
    }

    /**
     * Halving the platform value makes taps stricter: with a scaled slop of 16 px the threshold is
     * 8, so a move of 8 px or more is no longer a tap.
     */
    protected static int computeTouchSlop(Context context) {
        return ViewConfiguration.get(context).getScaledTouchSlop() / 2;
    }

    /**
     * Only disabling has side effects: the first sticker found in a non-NONE state is reset,
     * reported as unfocused, laid out again and redrawn, and the scan stops at that sticker.
     */
    public void setEditable(boolean editable) {
        if (this.editable == editable) return;

        this.editable = editable;
        if (!editable) {
            Iterator<TextStickerDrawable> iterator = stickers.iterator();
            while (iterator.hasNext()) {
                TextStickerDrawable stickerDrawable = iterator.next();
                TextSticker sticker = stickerDrawable.getSticker();
                if (!TextSticker.State.NONE.equals(sticker.getState())) {
                    sticker.setState(TextSticker.State.NONE);
                    if (stickerStateListener != null) stickerStateListener.onStickerUnfocused(stickerDrawable);
                    stickerDrawable.layoutText();
                    invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Lays out every sticker again whenever the parent reports that the image matrix changed, so
     * sticker layout follows the new image transform.
     */
    @Override
    protected boolean updateImageMatrix() {
        if (super.updateImageMatrix()) {
            Iterator<TextStickerDrawable> iterator = stickers.iterator();
            while (iterator.hasNext()) {
                iterator.next().layoutText();
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Iterating backwards from the tail draws the head last, on top of the others.
        ListIterator<TextStickerDrawable> iterator = stickers.listIterator(stickers.size());
        while (iterator.hasPrevious()) {
            iterator.previous().draw(canvas);
        }
    }

    /**
     * Creates a sticker in the default color with the typeface at index 0, sized to fit 0.75 of
     * the scaled image size divided by the current scale, and places it at the image center.
     * Example: a scaled width of 1000 at scale 2 gives a width budget of 375. The sticker is then
     * added with focus through addSticker.
     */
    public TextStickerDrawable addTextSticker(String text) {
        int color = TextSticker.DEFAULT_COLOR;
        Typeface typeface = FontUtils.getTypeface(getContext(), 0);
        Paint paint = TextSticker.createPaint();
        paint.setColor(color);
        paint.setTypeface(typeface);

        final UnmodifiableSizedTransformData transformData = super.getUnmodifiableSizedTransformData();
        float scale = transformData.getScale();
        float textSize = TextSticker.fitTextSize(paint, text, transformData.getScaledWidth() * 0.75f / scale, transformData.getScaledHeight() * 0.75f / scale);
        return addSticker(new TextSticker(text, textSize, color, 0,
                1, 0, transformData.getCenterX(), transformData.getCenterY()));
    }

    public TextStickerDrawable addSticker(TextSticker sticker) {
        return insertSticker(sticker, true);
    }

    /**
     * Wraps the sticker in a drawable bound to the image's transform data and puts it at the head
     * of the list. With makeFocused, the old head loses focus, the new sticker gains focus only
     * while the view is editable, and the image is fitted to it. Without makeFocused the sticker
     * is only queued, and its layout is left to the caller, as setStickers does.
     */
    public TextStickerDrawable insertSticker(TextSticker sticker, boolean makeFocused) {
        TextStickerDrawable stickerDrawable = new TextStickerDrawable(getContext(), sticker,
                getUnmodifiableSizedTransformData());

        if (makeFocused) {
            // The old head is demoted before it moves down the stack, because getFocusedSticker
            // would no longer see it once it is below the head.
            if (!stickers.isEmpty()) {
                TextStickerDrawable first = stickers.getFirst();
                TextSticker currentTop = first.getSticker();
                if (currentTop.isActive()) {
                    currentTop.setState(TextSticker.State.NONE);
                    if (stickerStateListener != null) {
                        stickerStateListener.onStickerUnfocused(first);
                    }
                }
            }
            if(editable) {
                sticker.setState(TextSticker.State.FOCUS);
                if (stickerStateListener != null) {
                    stickerStateListener.onStickerFocused(stickerDrawable);
                }
            }
            stickers.addFirst(stickerDrawable);
            stickerDrawable.layoutText();
            // fitImage reads the head, so it must run after addFirst.
            fitImage();
        } else {
            stickers.addFirst(stickerDrawable);
        }

        return stickerDrawable;
    }

    /**
     * Null or empty input leaves the view untouched. Otherwise the current focus is dropped and
     * each sticker is pushed to the head in array order, so the array's last element ends on top.
     * This matches the order that getStickers returns. Layout and redraw happen only once the
     * image has a positive scaled size.
     */
    public void setStickers(TextSticker[] stickers) {
        if (stickers == null)
            return;
        final int length = stickers.length;
        if (length <= 0)
            return;

        final UnmodifiableSizedTransformData transformData = super.getUnmodifiableSizedTransformData();
        // Until both scaled dimensions are positive the image has no size to lay stickers out
        // against, so layout is skipped.
        boolean isReady = transformData.getScaledWidth() > 0 && transformData.getScaledHeight() > 0;

        TextStickerDrawable focusedSticker = getFocusedSticker();
        if (focusedSticker != null) {
            TextSticker sticker = focusedSticker.getSticker();
            if (sticker.isActive()) {
                sticker.setState(TextSticker.State.NONE);
                if (stickerStateListener != null) {
                    stickerStateListener.onStickerUnfocused(focusedSticker);
                }
                if (isReady)
                    focusedSticker.layoutText();
            }
        }

        for (TextSticker sticker : stickers) {
            insertSticker(sticker, false);
        }

        // A newly inserted head that already arrives in an active state is reported as focused;
        // otherwise the listener only hears that the set changed.
        if (stickerStateListener != null) {
            focusedSticker = getFocusedSticker();
            if (focusedSticker == null) {
                stickerStateListener.onStickersChanged();
            } else {
                stickerStateListener.onStickerFocused(focusedSticker);
            }
        }

        if (isReady) {
            Iterator<TextStickerDrawable> iterator = this.stickers.iterator();
            // The first length entries are exactly the stickers just inserted, since each went to
            // the head.
            for (int i = 0; i < length; i++) {
                TextStickerDrawable stickerDrawable = iterator.next();
                stickerDrawable.layoutText();
            }
            invalidate();
        }
    }

    /**
     * Zooms the image out, never in, until the focused sticker's measured text fits in 90% of the
     * scaled image, then pans to the sticker's center. Example: a scaled size of 1000x800 and text
     * of 500x200 give min(2, 4) * 0.9 = 1.8, which is applied only if the current scale is above
     * 1.8. It does nothing when no sticker is focused.
     */
    protected void fitImage() {
        TextStickerDrawable stickerDrawable = getFocusedSticker();
        if (stickerDrawable != null) {
            TextSticker sticker = stickerDrawable.getSticker();

            Rect textSize = stickerDrawable.measureText();
            final UnmodifiableSizedTransformData transformData = getUnmodifiableSizedTransformData();
            float scale = Math.min(transformData.getScaledWidth() / textSize.width(), transformData.getScaledHeight() / textSize.height()) * 0.9f;
            if(scale < transformData.getScale())
                applyScale(scale, true);
            applyTranslation(sticker.getCenterX(), sticker.getCenterY());
            // Redraw only when the parent reports a matrix change; that change also lays out every
            // sticker again through the override above.
            if (updateImageMatrix()) {
                invalidate();
            }
        }
    }

    /**
     * Returns null, not an empty array, when there are no stickers. The index counts down while
     * the iterator walks from the head, so the top sticker lands in the last slot: with head A
     * followed by B, the result is [B, A].
     */
    public TextSticker[] getStickers() {
        TextSticker[] result = null;
        int count = stickers.size();
        if (count > 0) {
            result = new TextSticker[count];
            Iterator<TextStickerDrawable> iterator = stickers.iterator();
            while (count-- > 0) {
                TextStickerDrawable stickerDrawable = iterator.next();
                result[count] = stickerDrawable.getSticker();
            }
        }
        return result;
    }

    public int getStickersCount() {
        return stickers.size();
    }

    /**
     * Only the head is checked; an active sticker lower in the list is never returned.
     */
    public TextStickerDrawable getFocusedSticker() {
        if (!stickers.isEmpty()) {
            TextStickerDrawable stickerDrawable = stickers.getFirst();
            if (stickerDrawable.getSticker().isActive()) {
                return stickerDrawable;
            }
        }
        return null;
    }

    /**
     * Focuses the head if it is not already active, without laying it out or redrawing.
     */
    public void focusFirstSticker() {
        if (!stickers.isEmpty()) {
            TextStickerDrawable stickerDrawable = stickers.getFirst();
            TextSticker sticker = stickerDrawable.getSticker();
            if (!sticker.isActive()) {
                sticker.setState(TextSticker.State.FOCUS);
                if (stickerStateListener != null) {
                    stickerStateListener.onStickerFocused(stickerDrawable);
                }
            }
        }
    }

    public void clearStickers() {
        // Lays out but does not redraw, since invalidate follows the clear.
        unfocusSticker(true, false);
        stickers.clear();
        invalidate();
    }

    /**
     * Removes the head only while it is active; the listener hears about the removal and then the
     * change, in that order.
     */
    public void removeFocusedSticker() {
        TextStickerDrawable stickerDrawable = getFocusedSticker();
        if (stickerDrawable != null) {
            stickers.removeFirst();
            if (stickerStateListener != null) {
                stickerStateListener.onStickerRemoved(stickerDrawable);
                stickerStateListener.onStickersChanged();
            }
            invalidate();
        }
    }

    /**
     * Returns the drawable that lost focus, or null when the head was not active. The flags let
     * callers combine layout and redraw with their own work.
     */
    public TextStickerDrawable unfocusSticker(boolean needLayout, boolean needInvalidate) {
        TextStickerDrawable stickerDrawable = getFocusedSticker();
        if (stickerDrawable != null) {
            TextSticker focusedSticker = stickerDrawable.getSticker();
            if (focusedSticker.isActive()) {
                focusedSticker.setState(TextSticker.State.NONE);
                if (stickerStateListener != null) {
                    stickerStateListener.onStickerUnfocused(stickerDrawable);
                    stickerStateListener.onStickersChanged();
                }
                if (needLayout) stickerDrawable.layoutText();
                if (needInvalidate) {
                    invalidate();
                }
                return stickerDrawable;
            }
        }
        return null;
    }

    public void setOnStickerStateChangeListener(OnStickerStateChangeListener stickerStateListener) {
        this.stickerStateListener = stickerStateListener;
    }

    /**
     * Sticker handling runs only while the view is editable and has stickers. Events that are not
     * consumed here reach the parent's onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editable && !stickers.isEmpty()) {

            // A consumed double tap marks both points with MIN_VALUE and clears pressTime, so the
            // following release is ignored and cannot also count as a tap.
            if (doubleTapDetector.onTouchEvent(event)) {
                downPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                lastPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                pressTime = -1L;
                return true;
            }

            boolean restoreFocus = false;
            switch (event.getActionMasked()) {
                // Starts a long-press timer for the topmost non-active sticker under the finger,
                // handing the task the pressTime stamp; later events set pressTime to -1.
                case MotionEvent.ACTION_DOWN: {
                    downPoint.set(event.getX(), event.getY());
                    lastPoint.set(event.getX(), event.getY());
                    Iterator<TextStickerDrawable> iterator = stickers.iterator();
                    while (iterator.hasNext()) {
                        TextStickerDrawable stickerDrawable = iterator.next();
                        if (stickerDrawable.containsPoint(event.getX(), event.getY())
                                && !stickerDrawable.getSticker().isActive()) {
                            pressTime = System.currentTimeMillis();
                            postDelayed(new FocusStickerTask(this, pressTime, stickerDrawable), ViewConfiguration.getLongPressTimeout());
                            break;
                        }
                    }
                    break;
                }

                // An aborted gesture returns a dragged or transformed sticker to plain focus in
                // the restoreFocus step below.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    restoreFocus = true;
                    break;
                }

                // A second finger abandons the tap or drag, leaving the two-finger path in charge.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    downPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    lastPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    break;
                }

                // A release counts as a tap only if it is within touchSlop of both the down point
                // and the last move point. The tap is hit-tested at the midpoint of down and up:
                // down at (100, 100) and up at (104, 102) tests (102, 101).
                case MotionEvent.ACTION_UP: {
                    pressTime = -1L;

                    // A negative down point means this touch was abandoned earlier, so the release
                    // does nothing here.
                    if (downPoint.x < 0 || downPoint.y < 0) {
                        break;
                    }

                    float eventX = event.getX();
                    float eventY = event.getY();

                    double downDistance = Math.sqrt(Math.pow(Math.abs(eventX - downPoint.x), 2) + Math.pow(Math.abs(eventY - downPoint.y), 2));
                    double lastDistance = Math.sqrt(Math.pow(Math.abs(eventX - lastPoint.x), 2) + Math.pow(Math.abs(eventY - lastPoint.y), 2));

                    if (downDistance < touchSlop && lastDistance < touchSlop) { // just one click - handle cycle jumping
                        PointF center = new PointF((eventX + downPoint.x) / 2, (eventY + downPoint.y) / 2);

                        Iterator<TextStickerDrawable> iterator = stickers.iterator();
                        TextStickerDrawable stickerDrawable = iterator.next();
                        // Tapping the head focuses it if it is inactive, or reports a click if it
                        // is already focused; the tap is consumed either way. If
                        // handleScaleGesture takes the event, the sticker is left as it is.
                        if (stickerDrawable.containsPoint(center.x, center.y)) {
                            if (!super.handleScaleGesture(event)) {
                                TextSticker sticker = stickerDrawable.getSticker();
                                boolean isFocusedBeforeClick = sticker.isActive();
                                if (isFocusedBeforeClick) {
                                    if (stickerStateListener != null) {
                                        stickerStateListener.onStickerClicked(stickerDrawable);
                                    }
                                } else {
                                    sticker.setState(TextSticker.State.FOCUS);
                                    if (stickerStateListener != null) {
                                        stickerStateListener.onStickerFocused(stickerDrawable);
                                    }
                                    stickerDrawable.layoutText();
                                    fitImage();
                                    invalidate();
                                }
                            }
                            return true;
                        }

                        // A tap away from the head first demotes an active head, then looks for
                        // the next sticker under the point, from top to bottom.
                        boolean needIndicate = false;
                        // handle current top
                        TextSticker sticker = stickerDrawable.getSticker();
                        if (sticker.isActive()) {
                            needIndicate = true;
                            sticker.setState(TextSticker.State.NONE);
                            if (stickerStateListener != null) {
                                stickerStateListener.onStickerUnfocused(stickerDrawable);
                            }
                            stickerDrawable.layoutText();
                        }

                        while (iterator.hasNext()) {
                            stickerDrawable = iterator.next();
                            // A hit sticker is moved to the head before it is focused, because
                            // getFocusedSticker looks only at the head.
                            if (stickerDrawable.containsPoint(center.x, center.y)) {
                                iterator.remove();
                                stickers.addFirst(stickerDrawable);
                                if (!super.handleScaleGesture(event)) {
                                    sticker = stickerDrawable.getSticker();
                                    if (!sticker.isActive()) {
                                        sticker.setState(TextSticker.State.FOCUS);
                                        if (stickerStateListener != null) {
                                            stickerStateListener.onStickerFocused(stickerDrawable);
                                        }
                                        stickerDrawable.layoutText();
                                        fitImage();
                                        invalidate();
                                    }
                                }
                                return true;
                            }
                        }

                        // No sticker was hit; if the head lost focus, report the change and
                        // redraw.
                        if (needIndicate) {
                            if (stickerStateListener != null) {
                                stickerStateListener.onStickersChanged();
                            }
                            invalidate();
                        }
                    } else {
                        // A release that moved beyond the slop ends a drag, and restoreFocus turns
                        // MOVE back into FOCUS.
                        restoreFocus = true;
                    }

                    break;
                }
                // Drags only an active head, by the delta since the previous move, once the finger
                // is beyond the slop from the down point or jumps more than the slop in one event.
                // Moves are consumed whenever the head is active, so the parent view does not
                // receive them.
                case MotionEvent.ACTION_MOVE: {
                    if (lastPoint.x < 0 || lastPoint.y < 0) {
                        break;
                    }

                    float eventX = event.getX();
                    float eventY = event.getY();
                    float dx = eventX - lastPoint.x;
                    float dy = eventY - lastPoint.y;
                    // lastPoint is updated before the head check so that deltas always cover a
                    // single event.
                    lastPoint.x = eventX;
                    lastPoint.y = eventY;

                    TextStickerDrawable stickerDrawable = stickers.getFirst();
                    TextSticker sticker = stickerDrawable.getSticker();
                    if (sticker.isActive()) {
                        if (!super.handleScaleGesture(event) && downPoint.x >= 0 && downPoint.y >= 0) {
                            double downDistance = Math.sqrt(Math.pow(Math.abs(eventX - downPoint.x), 2) + Math.pow(Math.abs(eventY - downPoint.y), 2));
                            double lastDistance = Math.sqrt(Math.pow(Math.abs(dx), 2) + Math.pow(Math.abs(dy), 2));
                            if (downDistance > touchSlop || lastDistance > touchSlop) {
                                // Starting a drag cancels the pending long press.
                                pressTime = -1L;
                                sticker.setState(TextSticker.State.MOVE);
                                stickerDrawable.moveBy(dx, dy);
                                // After each drag step the image is fitted and panned to the
                                // sticker's new center.
                                fitImage();
                            }
                        }
                        return true;
                    }

                    break;
                }
            }

            // drops the pending touch and returns the focused sticker to the plain focus state
            if (restoreFocus) {
                downPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                lastPoint.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                pressTime = -1L;
                TextStickerDrawable stickerDrawable = getFocusedSticker();
                if (stickerDrawable != null) {
                    TextSticker sticker = stickerDrawable.getSticker();
                    if (!TextSticker.State.FOCUS.equals(sticker.getState())) {
                        sticker.setState(TextSticker.State.FOCUS);
                        stickerDrawable.layoutText();
                        invalidate();
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Tracking points are set to -1 so one-finger tap and drag handling stops during a two-finger
     * gesture. With a focused sticker the gesture is claimed by returning true, which makes the
     * detector deliver onTransform; otherwise the parent decides.
     */
    @Override
    public boolean onTransformBegin(TransformGesture detector) {
        downPoint.set(-1, -1);
        lastPoint.set(-1, -1);
        pressTime = -1L;
        if (editable && !stickers.isEmpty()) {
            TextStickerDrawable stickerDrawable = getFocusedSticker();
            if (stickerDrawable != null) {
                TextSticker sticker = stickerDrawable.getSticker();
                sticker.setState(TextSticker.State.GROW_AND_ROTATE);
                stickerDrawable.layoutText();
                invalidate();
                return true;
            }
        }
        return super.onTransformBegin(detector);
    }

    /**
     * Applies the detector's scale factor and rotation to the focused sticker. Returning true
     * makes the detector take the current event as its new reference, so each call gets the change
     * since the previous handled event: pointers 100 px apart, then 110, then 121 give factors of
     * 1.1 and 1.1. Factors of 1 (no change) and 0 are skipped.
     */
    @Override
    public boolean onTransform(TransformGesture detector) {
        if (editable && !stickers.isEmpty()) {
            TextStickerDrawable stickerDrawable = getFocusedSticker();
            if (stickerDrawable != null) {
                boolean isHandled = false;

                float scaleFactor = detector.getScaleFactor();
                if (scaleFactor != 1f && scaleFactor != 0f) {
                    stickerDrawable.zoom(scaleFactor);
                    isHandled = true;
                }

                float angle = (float) detector.getRotationAngle();
                if (angle != 0) {
                    stickerDrawable.rotateBy(angle);
                    isHandled = true;
                }

                if (isHandled) {
                    stickerDrawable.layoutText();
                    invalidate();
                }

                // Returning true even without a change keeps the gesture on the sticker instead of
                // passing it to the parent.
                return true;
            }
        }

        return super.onTransform(detector);
    }

    /**
     * Only a sticker that onTransformBegin left in GROW_AND_ROTATE goes back to FOCUS; in every
     * other case the parent handles the end.
     */
    @Override
    public void onTransformEnd(TransformGesture detector) {
        if (editable && !stickers.isEmpty()) {
            pressTime = -1L;
            TextStickerDrawable stickerDrawable = getFocusedSticker();
            if (stickerDrawable != null) {
                TextSticker sticker = stickerDrawable.getSticker();
                if (TextSticker.State.GROW_AND_ROTATE.equals(sticker.getState())) {
                    sticker.setState(TextSticker.State.FOCUS);
                    stickerDrawable.layoutText();
                    invalidate();
                    return;
                }
            }
        }

        super.onTransformEnd(detector);
    }

    /**
     * Callbacks called synchronously from this view, and for double taps from
     * StickersDoubleTapListener, when stickers gain or lose focus, are tapped, double tapped or
     * removed, or when the set changes.
     */
    public interface OnStickerStateChangeListener {

        void onStickerFocused(TextStickerDrawable stickerDrawable);

        void onStickerClicked(TextStickerDrawable stickerDrawable);

        void onStickerDoubleTap(TextStickerDrawable stickerDrawable);

        void onStickerUnfocused(TextStickerDrawable stickerDrawable);

        void onStickerRemoved(TextStickerDrawable stickerDrawable);

        void onStickersChanged();
    }
}
