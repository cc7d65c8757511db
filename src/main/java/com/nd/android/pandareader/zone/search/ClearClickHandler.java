/*
 * Click action that empties the search input, which in turn makes the text watcher switch the list
 * back to history.
 */
package com.nd.android.pandareader.zone.search;

import android.view.View;

final class ClearClickHandler implements View.OnClickListener {
	final SearchPanel owner;
	
	ClearClickHandler(SearchPanel searchPanel) {
		owner = searchPanel;
	}

	@Override
	public final void onClick(View view) {
		owner.setSearchText("");
	}
}
