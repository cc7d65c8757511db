/*
 * Runs a shelf search when the search button is clicked. The trimmed text becomes the activity's
 * keyword and search mode is switched on. The file list is replaced by matches found under the app
 * storage folder, and then the title, the up-level button and the current page are redrawn from
 * that state.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;


/**
 * The search button of the shelf's search bar: shows the shelf's books, in any of its folders, whose
 * names hold the typed text.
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
		// Blank or whitespace-only input returns at once, leaving the shelf and its search state
		// unchanged.
		if (keyword.length() == 0) {
			return;
		}
		// The keyword and the mode are set before the redraw calls below, which read them.
		activity.searchKeyword = keyword;
		activity.searchMode = true;
		BookShelfActivity.hideSoftInput(activity);
		BookShelfActivity.filterFiles(activity,
				FileBrowserHelper.listSearchResults(new File(StoragePaths.getAppStorageDir()), keyword));
		activity.updateTitle();
		activity.updateUplevelVisibility();
		activity.refreshCurrentPage();
	}
}
