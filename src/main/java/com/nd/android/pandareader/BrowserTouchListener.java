/*
 * Hides the activity's bookmark on each finger-down in a view, and returns false so the view still
 * handles the touch itself.
 */
package com.nd.android.pandareader;

import android.view.MotionEvent;
import android.view.View;

final class BrowserTouchListener implements View.OnTouchListener {
	final BaseBrowserActivity activity;

	BrowserTouchListener(BaseBrowserActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.hideBookmark();
		}
		return false;
	}
}
