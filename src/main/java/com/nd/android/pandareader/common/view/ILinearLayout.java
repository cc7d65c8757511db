/*
 * Extends LinearLayout with two hooks. After a pressed state is pushed to the children, the
 * pressed listener is told each child that ended up pressed. Setting any intercept listener makes
 * the layout keep every touch from its children.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells a listener which child is pressed, and lets an intercept listener
 * keep its touches from the children.
 */
public class ILinearLayout extends LinearLayout {

	private PressedDispatchListener pressedListener;

	private TouchInterceptListener interceptListener;

	public ILinearLayout(Context context) {
		super(context);
	}

	public ILinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDispatchSetPressedListener(PressedDispatchListener listener) {
		this.pressedListener = listener;
	}

	public void setOnInterceptTouchListener(TouchInterceptListener listener) {
		this.interceptListener = listener;
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		// Fires only when pressing, not on release, and reports every child that is pressed, so
		// one press can give several calls.
		if (pressed && pressedListener != null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.isPressed()) {
					pressedListener.onViewSelected(child);
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With an intercept listener set the layout takes the touches itself.
		return interceptListener != null || super.onInterceptTouchEvent(ev);
	}
}
