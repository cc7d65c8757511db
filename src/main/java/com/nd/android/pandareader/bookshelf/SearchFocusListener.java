/*
 * Reacts to the search field taking focus by passing the activity and its panel to
 * hideSearchPanel.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * Unfolds the search bar (its search button shows) when the search field gets the focus.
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
		// Losing the focus does nothing; only gaining it acts.
		if (hasFocus) {
			BookShelfActivity.hideSearchPanel(activity, panel);
		}
	}
}
