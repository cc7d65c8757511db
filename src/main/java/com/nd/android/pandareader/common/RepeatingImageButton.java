/*
 * Image button that reports repeats while held. A long click stamps the press time, resets
 * repeatCount and posts the repeater runnable. A touch up, or a center or Enter key up, removes
 * pending repeater callbacks and, if a press was recorded, makes one final fireRepeat(true) and
 * clears the press time. fireRepeat counts only non-final calls, and only when a listener is set.
 */
package com.nd.android.pandareader.common;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class RepeatingImageButton extends ImageButton {
    
    /**
     * Default spacing between repeats, replaced by setRepeatListener.
     */
    long repeatInterval = 500;
    
    /**
     * 0 means no press is in progress; otherwise the elapsedRealtime() stamp of the long click.
     */
    private long pressStartTime;
    private Runnable repeater;
    private RepeatListener repeatListener;
    private int repeatCount;

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        repeater = new RepeatRunnable(this);
        setFocusable(true);
        setLongClickable(true);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Center and Enter presses still reach super but are reported as handled.
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            super.onKeyDown(keyCode, event);
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // Removing queued repeater callbacks first means no repeat comes after the final fire.
            removeCallbacks(repeater);
            if (pressStartTime != 0) {
                fireRepeat(true);
                pressStartTime = 0;
            }
            break;
        }
        
        return super.onKeyUp(keyCode, event);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(repeater);
            if (pressStartTime != 0) {
                fireRepeat(true);
                pressStartTime = 0;
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Returns true without calling super, so this override replaces the base class's long-click
     * handling.
     */
    public boolean performLongClick() {
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        // Runs the repeater on the UI thread at the next message loop pass.
        post(repeater);
        return true;
    }

    public void setRepeatListener(RepeatListener listener, long interval) {
        repeatListener = listener;
        repeatInterval = interval;
    }

    /**
     * Example: with a listener set, three calls with false and then one with true leave
     * repeatCount at 3.
     */
    final void fireRepeat(boolean isLast) {
        SystemClock.elapsedRealtime();
        if (repeatListener != null) {
            // 只有非最后一次触发才累计重复次数
            if (!isLast) {
                repeatCount++;
            }
        }
    }
}
