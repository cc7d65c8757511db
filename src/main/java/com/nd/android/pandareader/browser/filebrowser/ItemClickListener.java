/*
 * A tap on a row of the file list hands that row's position to FileBrowser.openItem on the browser
 * this listener was built for.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final FileBrowser browser;

	ItemClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		FileBrowser.openItem(browser, position);
	}
}
