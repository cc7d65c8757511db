/*
 * Keeps a copy of four values from a MotionEvent, so two samples can be compared after the events
 * are gone.
 */
package com.nd.android.pandareader.bookread.ndb.ui;

import android.view.MotionEvent;

/**
 * Position, pointer count and gesture start time of one touch event.
 */
final class TouchSample {
    float x;
    float y;
    int pointerCount;
    long downTime;

    final void record(MotionEvent ev) {
        this.x = ev.getX();
        this.y = ev.getY();
        this.pointerCount = ev.getPointerCount();
        this.downTime = ev.getDownTime();
    }

    /** True when other belongs to the gesture this sample started */
    final boolean isValidFrom(TouchSample other) {
        // All events of one gesture share the down time of its first touch, so equal times mean
        // one gesture. A time of 0 marks a sample that was never recorded.
        return this.downTime != 0L && this.downTime == other.downTime;
    }
}
