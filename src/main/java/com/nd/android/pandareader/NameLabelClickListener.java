/*
 * Click handler that asks the held browser activity to reload its current page; the clicked view
 * is ignored.
 */
package com.nd.android.pandareader;

import android.view.View;

/**
 * A click on the browser's title reloads the page.
 */
final class NameLabelClickListener implements View.OnClickListener {

	final BaseBrowserActivity activity;

	NameLabelClickListener(BaseBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.reloadCurrentPage();
	}
}
