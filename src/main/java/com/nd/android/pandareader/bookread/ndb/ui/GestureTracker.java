/*
 * Classifies touch gestures from the motion events passed to track, using static state that every
 * caller shares: the down sample, the latest sample, and the largest x and y offsets seen since
 * the down. isTap, isSwipeOf, getDirection and isLongSwipe only read that state, so track must see
 * each event first. reset clears the offsets and the down time between gestures.
 */
package com.nd.android.pandareader.bookread.ndb.ui;

import android.view.MotionEvent;

final public class GestureTracker {
    private static float              maxDx;
    private static float              maxDy;
    /**
     * This is the vertical drift allowed in a long swipe; the cast truncates 40.41 to 40.
     */
    private static final int          swipeSlopLimit;
    private static TouchSample        downPoint;
    private static TouchSample        currentPoint;

    static {
        // 70 * tan(30 degrees)
        swipeSlopLimit = (int) (70.0 * Math.tan(0.5235987755982988));
        downPoint = new TouchSample();
        currentPoint = new TouchSample();
    }

    public static void track(MotionEvent ev) {
        currentPoint.record(ev);
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A down starts a new gesture, so the maxima restart from zero.
            downPoint.record(ev);
            maxDx = 0.0f;
            maxDy = 0.0f;
        } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
                && downPoint.isValidFrom(currentPoint)) {
            // The maxima only grow, so a finger that returns to its start still counts its
            // farthest excursion.
            maxDx = Math.max(maxDx, Math.abs(currentPoint.x - downPoint.x));
            maxDy = Math.max(maxDy, Math.abs(currentPoint.y - downPoint.y));
        }
    }

    public static boolean isTap() {
        if (currentPoint.pointerCount == 1 && downPoint.isValidFrom(currentPoint)) {
            // A tap needs a single pointer and no excursion beyond 20 px on either axis since the
            // down; a maxDx of 25 is not a tap.
            if (maxDx <= 20.0f && maxDy <= 20.0f) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSwipeOf(int direction) {
        return downPoint.isValidFrom(currentPoint) && !isTap() && direction == getDirection();
    }

    public static float getSpacing(MotionEvent ev) {
        // The event must hold at least two pointers, because index 1 is read without a check.
        float s = ev.getX(0) - ev.getX(1);
        float t = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(s * s + t * t);
    }

    public static int getDirection() {
        float degree = 0.0f;
        if (!downPoint.isValidFrom(currentPoint)) {
            degree = -1.0f;
        } else {
            float dx = currentPoint.x - downPoint.x;
            float dy = currentPoint.y - downPoint.y;
            double degrees = 0.0f;
            // A move with |dy| under 0.5 is treated as horizontal: 0 degrees when dx is zero or
            // more, 180 otherwise.
            if (Math.abs(dy) < 0.5) {
                if (dx >= 0.0f) {
                    degrees = 0.0f;
                } else {
                    degrees = 180.0f;
                }
            } else {
                // atan gives -90 to 90, so the quadrant corrections and the final 360 minus step
                // turn screen coordinates, where y grows downward, into counter-clockwise degrees.
                // For example, dx 0 and dy -10 give -90, then 270, then 90.
                double originDegree = Math.atan(dy / dx) * 180 / Math.PI;
                if (dy >= 0.0f && dx < 0.0f) {
                    degrees = 180.0f + originDegree;
                } else if (dy < 0.0f && dx >= 0.0f) {
                    degrees = 360.0f + originDegree;
                } else if (dy < 0.0f && dx < 0.0f) {
                    degrees = 180.0f + originDegree;
                } else {
                    degrees = originDegree;
                }
            }
            degrees = 360.0 - degrees;
            if (degrees < 0.0d || degrees > 360.0) {
                throw new RuntimeException("invalid degree: " + degrees);
            }
            degree = (float) degrees;
        }

        // each direction code covers a 60-degree sector around its axis
        if (degree >= 0.0f && (degree < 30.0f || degree > 330.0f)) {
            return 17;
        } else if (degree < 210.0f && degree > 150.0f) {
            return 66;
        } else if (degree < 120.0f && degree > 60.0f) {
            return 33;
        } else if (degree < 300.0f && degree > 240.0f) {
            return 130;
        }
        return -1;
    }

    public static void reset() {
        downPoint.downTime = 0L;
        maxDx = 0;
        maxDy = 0;
    }

    public static boolean isLongSwipe() {
        // Requires a horizontal excursion of at least 70 px with vertical drift under 40, and a
        // straight-line distance from the down point above 70 at the time of the call.
        if (maxDx >= 70.0f && maxDy < swipeSlopLimit) {
            float distance;
            if (downPoint == currentPoint) {
                distance = -1.0f;
            } else {
                float dx = currentPoint.x - downPoint.x;
                float dy = currentPoint.y - downPoint.y;
                distance = (float) Math.sqrt(dy * dy + dx * dx);
            }
            if (distance > 70.0f) {
                return true;
            }
        }
        return false;
    }
}
