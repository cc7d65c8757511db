package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.widget.EditText;


/**
 * The search button of the list view: searches the shelf for the typed text.
 */
final class SearchClickListener implements View.OnClickListener {
	final BookShelfActivity activity;
	private final EditText searchText;

	SearchClickListener(BookShelfActivity activity, EditText searchText) {
		this.activity = activity;
		this.searchText = searchText;
	}

	@Override
	public final void onClick(View view) {
		String keyword = searchText.getText().toString().trim();
		if (keyword.length() == 0) {
			return;
		}
		activity.searchKeyword = keyword;
		activity.searchMode = true;
		BookShelfActivity.hideSoftInput(activity);
		activity.loadCurrentFolder();
		activity.refreshCurrentPage();
	}
}
