/*
 * One listener for two screens. Built for the shelf, it leaves search results or goes up a folder;
 * built for the picker, it calls goUpLevel.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * The button back to the parent folder of the shelf, or out of its search results.
 */
final class UplevelClickListener implements View.OnClickListener {
	final BookShelfActivity shelf;
	final BookSelectActivity select;

	UplevelClickListener(BookShelfActivity activity) {
		this.shelf = activity;
		this.select = null;
	}

	UplevelClickListener(BookSelectActivity activity) {
		this.shelf = null;
		this.select = activity;
	}

	@Override
	public final void onClick(View view) {
		// Search mode is checked first, so while searching one click only leaves the results and
		// does not also go up a folder.
		if (shelf != null && shelf.searchMode) {
			// out of the search results, as Back leaves them
			shelf.searchMode = false;
			shelf.searchKeyword = "";
			shelf.updateUplevelVisibility();
			shelf.mainHandler.sendEmptyMessage(2);
		} else if (shelf != null) {
			shelf.goBackFolder();
		} else if (select != null) {
			select.goUpLevel();
		}
	}
}
