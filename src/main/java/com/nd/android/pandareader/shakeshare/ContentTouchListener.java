/*
 * Consumes every touch that lands on the drawer content by returning true, so no event passes
 * through to the file list underneath.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the open drawer from reaching the file list below it.
 */
final class ContentTouchListener implements View.OnTouchListener {
	final SelectFileActivity activity;

	ContentTouchListener(SelectFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
