/*
 * Long-press handling for the file list: header rows are refused, and any other row is remembered
 * as contextPosition before the operations menu is shown.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader_ssj.R;

/**
 * A long press on a file or folder row offers the file operations; the header rows have none.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final FileBrowser browser;

	ItemLongClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		com.nd.android.pandareader.browser.iconifiedText.FileEntry item =
				(com.nd.android.pandareader.browser.iconifiedText.FileEntry) browser.listItems.get(position);
		// While searching, row 0 is a header, and a row named like the up-level item leads back
		// up; neither has operations, so false leaves the long press unconsumed.
		if ((browser.searching && position == 0) || item.getName().equals(browser.getString(R.string.menu_up_level))) {
			return false;
		}
		// This is set before the menu shows because the chosen operation later reads the entry at
		// this position, as RenameOkListener does.
		browser.contextPosition = position;
		FileBrowser.showItemOperations(browser);
		return true;
	}
}
