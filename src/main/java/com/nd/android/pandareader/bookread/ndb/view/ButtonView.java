/*
 * A plain view that swaps between a normal and a pressed background resource as touches arrive.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ButtonView extends View {
    private int normalResId;
    private int pressedResId;

    public ButtonView(Context context) {
        super(context);
    }

    public ButtonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Attributes are read without a namespace and default to 0; only this constructor reads
        // them, so the one-argument form starts with both ids 0.
        this.normalResId = attributeSet.getAttributeResourceValue(null, "normalBackground", 0);
        this.pressedResId = attributeSet.getAttributeResourceValue(null, "pressedBackground", 0);
        if (this.normalResId > 0) {
            setBackgroundResource(this.normalResId);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean dispatchTouchEvent = super.dispatchTouchEvent(motionEvent);
        switch (motionEvent.getAction()) {
            // ACTION_DOWN (0) and ACTION_MOVE (2) show the pressed resource; up, cancel and other
            // actions restore the normal one. The super result is returned unchanged.
            case 0:
            case 2:
                setBackgroundResource(this.pressedResId);
                break;
            default:
                setBackgroundResource(this.normalResId);
                break;
        }
        return dispatchTouchEvent;
    }

    public void setResource(int normalResId, int pressedResId) {
        this.normalResId = normalResId;
        this.pressedResId = pressedResId;
        setBackgroundResource(this.normalResId);
    }
}
