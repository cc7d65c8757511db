/*
 * The auto-scroll panel calls onShow and onHide, which pass true and false to setPopWndShowing on
 * the activity's text view.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.MenuCallback;

/**
 * While the auto-scroll panel is up the text view treats it as an open popup, so taps go to the
 * panel and not to page turning.
 */
final class MenuListener implements MenuCallback {

	final TextViewerActivity activity;

	MenuListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	public final void onShow() {
		// A null textDraw skips the call.
		if (activity.textDraw != null) {
			activity.textDraw.setPopWndShowing(true);
		}
	}

	public final void onHide() {
		if (activity.textDraw != null) {
			activity.textDraw.setPopWndShowing(false);
		}
	}
}
