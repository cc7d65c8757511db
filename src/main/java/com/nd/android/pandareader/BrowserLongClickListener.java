/*
 * Consumes every long press by returning true, so the view's own long-press handling does not run.
 */
package com.nd.android.pandareader;

import android.view.View;

final class BrowserLongClickListener implements View.OnLongClickListener {
	final BaseBrowserActivity activity;

	BrowserLongClickListener(BaseBrowserActivity activity) {
		this.activity = activity;
	}

	public final boolean onLongClick(View v) {
		return true;
	}
}
