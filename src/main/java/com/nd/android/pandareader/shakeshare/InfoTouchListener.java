/*
 * Starts hiding only on the finger-up event, and skips it while infoHiding is set so repeated taps
 * cannot restart the hide. Returning true consumes every event.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the info view closes it; touches do not reach the views below.
 */
final class InfoTouchListener implements View.OnTouchListener {
	final ShakeShareGroup group;

	InfoTouchListener(ShakeShareGroup group) {
		this.group = group;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !group.infoHiding) {
			group.hideInfo();
		}
		return true;
	}
}
