/*
 * Forwards a tap on a row of the browser's list to BookshelfFileBrowser.openItem with that row's
 * position; parent, view and id go unused.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap in the shelf's file browser opens the entry.
 */
final class BookshelfItemClickListener implements AdapterView.OnItemClickListener {
	final BookshelfFileBrowser browser;

	BookshelfItemClickListener(BookshelfFileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookshelfFileBrowser.openItem(browser, position);
	}
}
