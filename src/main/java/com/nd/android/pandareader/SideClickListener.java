/*
 * Click handler that flips the browser's search panel: setThirdPartState is given the opposite of
 * what isThirdPartShowing reports.
 */
package com.nd.android.pandareader;

import android.view.View;

/**
 * The browser's side search buttons: show the search panel, or hide it when it shows.
 */
final class SideClickListener implements View.OnClickListener {

	final BaseBrowserActivity activity;

	SideClickListener(BaseBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.setThirdPartState(!activity.isThirdPartShowing());
	}
}
