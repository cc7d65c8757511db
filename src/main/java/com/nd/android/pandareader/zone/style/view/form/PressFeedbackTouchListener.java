/*
 * Turns raw touches on the view it is attached to into pressed-state feedback and clicks on the
 * stored touch view. Down presses the view, up clicks it and then releases it, and cancel only
 * releases it.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下反馈的触摸事件监听者<br>
 * 按下触摸事件监听器，作为外部监听器以便于产生按下抬起效果，抬起时触发点击
 */
final class PressFeedbackTouchListener implements View.OnTouchListener {
	PressFeedbackTouchListener(StyleCommentFormView formView, View touchView) {
		this.formView = formView;
		this.touchView = touchView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		switch (evt.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchView.setPressed(true);
				break;
	
			case MotionEvent.ACTION_UP:
				touchView.performClick();
				touchView.setPressed(false);
				break;
	
			case MotionEvent.ACTION_CANCEL:
				touchView.setPressed(false);
				break;
		}
		// Consuming every event, including the down, keeps the following move, up and cancel
		// events coming to this listener.
		return true;
	}

	final StyleCommentFormView formView;

	private final View touchView;
}
