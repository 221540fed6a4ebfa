/*
 * Turns raw two-pointer touch streams into begin, update and end callbacks on a
 * TwoFingerGestureListener, with the scale factor and rotation measured between a reference event
 * and the latest one. A second pointer going down copies the event as the reference. The gesture
 * then either starts, or, when a pointer lies within the edge slop of the screen, waits as pending
 * until both pointers leave the edge. While in progress, each move recomputes the vectors from
 * pointer 0 to pointer 1, and an accepted update makes that move the new reference. A lifted
 * pointer, a cancel or an outside event ends the gesture and recycles the copied events.
 */
package com.norvenia.photolab.controls.stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norvenia.photolab.utils.AppUtils;

public class TwoFingerGestureDetector implements TransformGesture {

    public static final String TAG = AppUtils.getTag(TwoFingerGestureDetector.class);

    private final TwoFingerGestureListener listener;

    /**
     * Set while a pointer sits in the screen edge band: the gesture has not begun, and
     * focusX/focusY follow the usable pointer.
     */
    private boolean pending;
    /**
     * True once the listener accepted onTransformBegin; it chooses which branch of
     * handleTouchEvent handles events.
     */
    private boolean inProgress;

    /**
     * Copy of the reference event that measurements compare against; it must be recycled when it
     * is replaced or on reset.
     */
    private MotionEvent startEvent;
    private MotionEvent lastEvent;

    /**
     * Screen bounds minus the edge slop; a raw position below edgeSlop or above maxX/maxY counts
     * as being at the edge.
     */
    private float maxX, maxY, edgeSlop;
    private final Context context;

    // Pointer 0 and 1
    // @formatter:off
    private float startVectorX;
    private float startVectorY;

    private float currentVectorX;
    private float currentVectorY;

    /**
     * atan2 results in radians; the getters convert them to degrees.
     */
    private double startAngle;
    private double currentAngle;

    /**
     * Lazily computed from the vectors; -1 marks a value not yet computed, since a real length or
     * ratio is never negative.
     */
    private float currentLength;
    private float startLength;
    private float scaleFactor;

    /**
     * Summed pressure of both pointers now and at the reference; moves where it falls to 67% or
     * less of the reference are not passed on.
     */
    private float pressureSum;
    private float startPressureSum;

    private long timeDelta;

    /**
     * Gesture focus: the midpoint of the two pointers, the usable pointer while pending, or -1
     * when both pointers are at the edge.
     */
    private float focusX;
    private float focusY;
    // @formatter:on


    public TwoFingerGestureDetector(Context context, TwoFingerGestureListener listener) {
        this.context = context;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.listener = listener;
        // The edge slop is scaled to the display density by ViewConfiguration.
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    /**
     * Always returns true. Any exception, such as reading pointer index 1 on an event with a
     * single pointer, is printed and the state is reset.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        try {
            final int action = event.getAction();
            if (!inProgress) {
                boolean first, second;
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // Screen size is read at each gesture start, so the bounds follow the
                        // current display metrics.
                        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        maxX = metrics.widthPixels - edgeSlop;
                        maxY = metrics.heightPixels - edgeSlop;
                        reset();
                        startEvent = MotionEvent.obtain(event);
                        timeDelta = 0;
                        updateVectors(event);

                        // Pointer 0 uses getRawX/getRawY directly, while pointer 1's raw position
                        // comes from getRawPointerX/Y.
                        first = (event.getRawX() < edgeSlop) || (event.getRawY() < edgeSlop) || (event.getRawX() > maxX) || (event.getRawY() > maxY);
                        second = (getRawPointerX(event, 1) < edgeSlop) || (getRawPointerY(event, 1) < edgeSlop) || (getRawPointerX(event, 1) > maxX) || (getRawPointerY(event, 1) > maxY);
                        // If one pointer is at an edge the focus follows the other; with both at
                        // an edge the focus is -1.
                        if (first && second) {
                            focusX = -1;
                            focusY = -1;
                            pending = true;
                        } else if (first) {
                            focusX = event.getX(1);
                            focusY = event.getY(1);
                            pending = true;
                        } else if (second) {
                            focusX = event.getX(0);
                            focusY = event.getY(0);
                            pending = true;
                        } else {
                            // The listener's answer decides whether updates follow; false leaves
                            // the detector idle.
                            inProgress = listener.onTransformBegin(this);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Each move rechecks the edges and begins as soon as neither pointer is at
                        // one. The reference is still the pointer-down event, so the first update
                        // measures from there.
                        if (pending) {
                            first = (event.getRawX() < edgeSlop) || (event.getRawY() < edgeSlop) || (event.getRawX() > maxX) || (event.getRawY() > maxY);
                            second = (getRawPointerX(event, 1) < edgeSlop) || (getRawPointerY(event, 1) < edgeSlop) || (getRawPointerX(event, 1) > maxX) || (getRawPointerY(event, 1) > maxY);
                            if (first && second) {
                                focusX = -1;
                                focusY = -1;
                            } else if (first) {
                                focusX = event.getX(1);
                                focusY = event.getY(1);
                            } else if (second) {
                                focusX = event.getX(0);
                                focusY = event.getY(0);
                            } else {
                                pending = false;
                                inProgress = listener.onTransformBegin(this);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        if (pending) {
                            // The lifted pointer's index comes from the action bits, and the focus
                            // moves to the other of the first two pointers: lifting index 1 leaves
                            // index 0.
                            final int skipIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            final int index = skipIndex == 0 ? 1 : 0;
                            focusX = event.getX(index);
                            focusY = event.getY(index);
                        }
                        break;
                    }
                }
            } else {
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        updateVectors(event);
                        // Moves whose pressure ratio is 0.67 or less are skipped and keep the old
                        // reference: a reference sum of 1.0 with a current sum of 0.6 is ignored.
                        // When the listener returns true, this move becomes the reference, so the
                        // next scale and rotation are relative to it.
                        if (pressureSum / startPressureSum > .67f && listener.onTransform(this)) {
                            startEvent.recycle();
                            startEvent = MotionEvent.obtain(event);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE: {
                        if (!pending) {
                            listener.onTransformEnd(this);
                        }
                        reset();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        // Measurements are refreshed before onTransformEnd so the listener reads
                        // values for the final event.
                        updateVectors(event);
                        final int skipIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int index = skipIndex == 0 ? 1 : 0;
                        focusX = event.getX(index);
                        focusY = event.getY(index);
                        if (!pending) {
                            listener.onTransformEnd(this);
                        }
                        reset();
                        break;
                    }

                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            reset();
        }
        return true;
    }

    /**
     * Pointer 1's raw position is estimated by adding pointer 0's raw-minus-local offset to its
     * local coordinate: rawX 150 with x 100 gives an offset of 50, so a pointer at x 300 maps to
     * 350.
     */
    private static float getRawPointerX(MotionEvent event, int index) {
        float x = event.getX(index);
        final float offsetX = event.getRawX() - event.getX();
        return offsetX + x;
    }

    private static float getRawPointerY(MotionEvent event, int index) {
        float y = event.getY(index);
        final float offsetY = event.getRawY() - event.getY();
        return offsetY + y;
    }

    /**
     * Needs a reference event, and both events must have at least two pointers. Setting the cached
     * lengths and scale back to -1 makes the getters recompute them for this event.
     */
    private void updateVectors(MotionEvent event) {
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);

        currentLength = scaleFactor = startLength = -1;

        final MotionEvent s = startEvent;
        final float f0x = s.getX(0), f0y = s.getY(0), f1x = s.getX(1), f1y = s.getY(1);
        final float s0x = event.getX(0), s0y = event.getY(0), s1x = event.getX(1), s1y = event.getY(1);

        startVectorX = f1x - f0x;
        startVectorY = f1y - f0y;
        currentVectorX = s1x - s0x;
        currentVectorY = s1y - s0y;

        startAngle = Math.atan2(startVectorY, startVectorX);
        currentAngle = Math.atan2(currentVectorY, currentVectorX);

        focusX = s0x + .5f * currentVectorX;
        focusY = s0y + .5f * currentVectorY;

        timeDelta = event.getEventTime() - s.getEventTime();
        pressureSum = event.getPressure(0) + event.getPressure(1);
        startPressureSum = s.getPressure(0) + s.getPressure(1);
    }

    /**
     * Recycles both event copies and clears the flags; copies that are already null are skipped,
     * so it may run from any state.
     */
    private void reset() {
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }
        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }
        pending = false;
        inProgress = false;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Distance between the two pointers in the latest event, computed at most once per update.
     */
    @SuppressLint("FloatMath")
    public float getCurrentLength() {
        if (currentLength == -1) {
            currentLength = (float) Math.sqrt((currentVectorX * currentVectorX) + (currentVectorY * currentVectorY));
        }
        return currentLength;
    }

    @SuppressLint("FloatMath")
    public float getStartLength() {
        if (startLength == -1) {
            startLength = (float) Math.sqrt((startVectorX * startVectorX) + (startVectorY * startVectorY));
        }
        return startLength;
    }

    /**
     * Ratio of the current to the reference pointer distance: 100 px at the reference and 150 now
     * give 1.5.
     */
    @Override
    public float getScaleFactor() {
        if (scaleFactor == -1) {
            scaleFactor = getCurrentLength() / getStartLength();
        }
        return scaleFactor;
    }

    public double getCurrentAngle() {
        return Math.toDegrees(currentAngle);
    }

    public double getStartAngle() {
        return Math.toDegrees(startAngle);
    }

    /**
     * Difference of the two angles in degrees, without wrapping into a range: a vector along x
     * that turns to point along y gives 90, and moving from 179 to -179 degrees gives -358.
     */
    @Override
    public double getRotationAngle() {
        return getCurrentAngle() - getStartAngle();
    }


}
