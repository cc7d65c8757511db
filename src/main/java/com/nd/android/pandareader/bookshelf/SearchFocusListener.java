package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * Shows the search panel while the search field has the focus.
 */
final class SearchFocusListener implements View.OnFocusChangeListener {
	final BookShelfActivity activity;
	private final View panel;

	SearchFocusListener(BookShelfActivity activity, View panel) {
		this.activity = activity;
		this.panel = panel;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			BookShelfActivity.showSearchPanelOf(activity, panel, true);
		}
	}
}
