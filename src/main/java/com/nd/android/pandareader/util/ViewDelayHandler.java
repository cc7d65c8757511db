/*
 * A main-looper Handler that invalidates its view on any message, whatever its what or delay, so
 * sending delayed messages schedules redraws.
 */
package com.nd.android.pandareader.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Redraws a view when its delayed message arrives.
 */
final class ViewDelayHandler extends Handler {

	private final View view;

	ViewDelayHandler(View view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (view != null) {
			view.invalidate();
		}
	}
}
