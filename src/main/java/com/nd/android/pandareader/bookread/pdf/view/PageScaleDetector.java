/*
 * Detects two-finger pinch gestures from raw touch events and reports them to a ScaleListener.
 * When a second finger goes down, the event is stored as a baseline. If both fingers are clear of
 * the screen edges, the listener is asked to begin; otherwise the detector stays pending until a
 * move brings both inside. While scaling, each move with enough pressure calls onScale and then
 * becomes the new baseline, so the scale factor is relative to the previous report.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class PageScaleDetector {
    private float currentPressure;
    private float currentSpan;
    private MotionEvent startEvent;
    private final Context context;
    private long eventTimeDelta;
    private float focusX;
    private float focusY;
    private final ScaleListener listener;
    /**
     * Largest raw coordinates still counted as inside the screen: the display size minus the edge
     * slop, refreshed on every second-finger down.
     */
    private float maxX;
    private float maxY;
    private MotionEvent previousEvent;
    private boolean scaleInProgress;
    private float scaleFactor;
    /**
     * True while two fingers are down but at least one lies in the edge slop, so scaling waits for
     * a move.
     */
    private boolean pendingSingleTouch;
    private float spanDeltaX;
    private float spanDeltaY;
    private float startPressure;
    private float startSpan;
    private float startSpanX;
    private float startSpanY;
    private final float edgeSlop;


    public PageScaleDetector(Context context, ScaleListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.context = context;
        this.listener = listener;
        this.edgeSlop =  configuration.getScaledEdgeSlop();
    }


    /**
     * Converts the second pointer's local x to screen x by adding the first pointer's
     * raw-minus-local offset. For example, raw 500 and local 100 with a second local 300 give 700.
     */
    private static float getSecondRawX(MotionEvent event) {
        return (event.getRawX() - event.getX()) + event.getX(1);
    }


    private static float getSecondRawY(MotionEvent event) {
        return (event.getRawY() - event.getY()) + event.getY(1);
    }


    // true when the point lies within the edge slop of the screen
    private boolean isOutOfBounds(float x, float y) {
        return x < this.edgeSlop || y < this.edgeSlop || x > this.maxX || y > this.maxY;
    }


    /**
     * Recycles both stored MotionEvent copies and clears the gesture flags. It runs before a new
     * gesture starts and after one ends.
     */
    private void reset() {
        if (this.startEvent != null) {
            this.startEvent.recycle();
            this.startEvent = null;
        }
        if (this.previousEvent != null) {
            this.previousEvent.recycle();
            this.previousEvent = null;
        }
        this.pendingSingleTouch = false;
        this.scaleInProgress = false;
    }


    /**
     * Stores a copy of the event and recomputes the span vectors and focus against startEvent. It
     * reads pointer index 1, so startEvent must be set and both events must hold at least two
     * pointers.
     */
    private void recordEvent(MotionEvent event) {
        if (this.previousEvent != null)
            this.previousEvent.recycle();
        this.previousEvent = MotionEvent.obtain(event);
        float eventX;
        float eventY;
        float x2;
        float y2;
        float focusX;
        float focusY;
        // Marks the cached span and scale values as not computed; getScaleFactor fills them
        // lazily.
        this.scaleFactor = this.currentSpan = this.startSpan = -1.0F;
        MotionEvent startEvent = this.startEvent;
        float startX0 = startEvent.getX(0);
        float startY0 = startEvent.getY(0);
        float startX1 = startEvent.getX(1);
        float startY1 = startEvent.getY(1);
        eventX = event.getX(0);
        eventY = event.getY(0);
        x2 = event.getX(1);
        y2 = event.getY(1);
        focusX = x2 - eventX;
        focusY = y2 - eventY;
        this.startSpanX = startX1 - startX0;
        this.startSpanY = startY1 - startY0;
        this.spanDeltaX = focusX;
        this.spanDeltaY = focusY;
        // The focus is the midpoint of the two fingers: (100,200) and (300,400) give vector
        // (200,200) and focus (200,300).
        this.focusX = 0.5F * focusX + eventX;
        this.focusY = 0.5F * focusY + eventY;
        this.eventTimeDelta = event.getEventTime() - startEvent.getEventTime();
        this.currentPressure = event.getPressure(0) + event.getPressure(1);
        this.startPressure = startEvent.getPressure(0) + startEvent.getPressure(1);
    }


    public final float getFocusX() {
        return this.focusX;
    }


    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (!this.scaleInProgress)
            switch (action & 0xFF) {
            // ACTION_MOVE while pending: the edge check is repeated on each move. The focus
            // follows the finger that is inside, or is -1 when both are outside, and scaling
            // begins only once both are inside.
            case 2: // '\002'
                if (this.pendingSingleTouch && event.getPointerCount() > 1) {
                    boolean firstOutOfBounds = isOutOfBounds(event.getRawX(), event.getRawY());
                    boolean secondOutOfBounds = isOutOfBounds(getSecondRawX(event), getSecondRawY(event));
                    if (firstOutOfBounds && secondOutOfBounds) {
                        this.focusX = -1F;
                        this.focusY = -1F;
                    } else if (firstOutOfBounds) {
                        this.focusX = event.getX(1);
                        this.focusY = event.getY(1);
                    } else if (secondOutOfBounds) {
                        this.focusX = event.getX(0);
                        this.focusY = event.getY(0);
                    } else {
                        this.pendingSingleTouch = false;
                        this.scaleInProgress = this.listener.onScaleBegin(this);
                    }
                }
                break;

            // ACTION_POINTER_DOWN: refresh the screen bounds and drop any earlier gesture. The
            // event must be stored as startEvent before recordEvent reads it.
            case 5: // '\005'
                DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
                this.maxX = (float)displayMetrics.widthPixels - this.edgeSlop;
                this.maxY = (float)displayMetrics.heightPixels - this.edgeSlop;
                reset();
                this.startEvent = MotionEvent.obtain(event);
                this.eventTimeDelta = 0L;
                recordEvent(event);
                boolean firstOutOfBounds = isOutOfBounds(event.getRawX(), event.getRawY());
                boolean secondOutOfBounds = isOutOfBounds(getSecondRawX(event), getSecondRawY(event));
                if (firstOutOfBounds && secondOutOfBounds) {
                    this.focusX = -1F;
                    this.focusY = -1F;
                    this.pendingSingleTouch = true;
                } else if (firstOutOfBounds) {
                    this.focusX = event.getX(1);
                    this.focusY = event.getY(1);
                    this.pendingSingleTouch = true;
                } else if (secondOutOfBounds) {
                    this.focusX = event.getX(0);
                    this.focusY = event.getY(0);
                    this.pendingSingleTouch = true;
                } else
                    this.scaleInProgress = this.listener.onScaleBegin(this);
                break;

            // ACTION_POINTER_UP while pending: the bits in 0xff00 give the lifted pointer's index.
            // When pointer 0 lifts, the focus moves to pointer 1, otherwise to pointer 0.
            case 6: // '\006'
                if (this.pendingSingleTouch) {
                    int index = ((action & 0xff00) >> 8) == 0 ? 1 : 0;
                    this.focusX = event.getX(index);
                    this.focusY = event.getY(index);
                }
                break;
            }
        else
            switch (action & 0xFF) {
            case 0: // '\0'
            case 1: // '\001'
            case 4: // '\004'
            case 5: // '\005'
            default:
                break;

            case 2: // '\002'
                recordEvent(event);
                // Reports only while summed pressure stays above 67% of the baseline. A baseline
                // of 1.0 and a current 0.6 give 0.6, so that move is skipped and the baseline
                // kept.
                if (this.currentPressure / this.startPressure > 0.67F) {
                    this.listener.onScale(this);
                    this.startEvent.recycle();
                    this.startEvent = MotionEvent.obtain(event);
                }
                break;

            // ACTION_CANCEL ends the gesture and releases the stored events.
            case 3: // '\003'
                if (!this.pendingSingleTouch) {
                    ScaleListener scaleListener = this.listener;
                }
                reset();
                break;

            // A lifted finger ends the scale: the focus moves to a remaining pointer, then all
            // state is reset.
            case 6: // '\006'
                recordEvent(event);
                int index = ((action & 0xff00) >> 8) == 0 ? 1 : 0;
                this.focusX = event.getX(index);
                this.focusY = event.getY(index);
                if (!this.pendingSingleTouch) {
                    ScaleListener scaleListener = this.listener;
                }
                reset();
                break;
            }
        return true;
    }


    public final float getFocusY() {
        return this.focusY;
    }


    /**
     * Computed once per recorded event as current span length over start span length. A start
     * vector (30,40) of length 50 and a current vector (60,80) of length 100 give 2.0.
     */
    public final float getScaleFactor() {
        if (this.scaleFactor == -1F) {
            if (this.currentSpan == -1F)
                this.currentSpan = FloatMath.sqrt(this.spanDeltaX * this.spanDeltaX + this.spanDeltaY * this.spanDeltaY);
            float span = this.currentSpan;
            if (this.startSpan == -1F)
                this.startSpan = FloatMath.sqrt(this.startSpanX * this.startSpanX + this.startSpanY * this.startSpanY);
            this.scaleFactor = span / this.startSpan;
        }
        return scaleFactor;
    }
}
