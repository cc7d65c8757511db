/*
 * Search button of the panel; what it does depends on the keywordEmpty flag that KeywordWatcher
 * keeps.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * With an empty box the button cancels the search panel; otherwise the keyword is kept and the
 * scope of the search is asked (dialog 6030).
 */
final class SearchStartListener implements View.OnClickListener {
	final FileBrowser browser;

	SearchStartListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View v) {
		// The keyboard is closed first in both branches, since either one takes the text box out
		// of use.
		ReaderUtils.hideSoftKeyboard(browser.keywordText);
		if (browser.keywordEmpty) {
			FileBrowser.hideSearchPanel(browser);
		} else {
			// The keyword is saved before the scope dialog opens; the search itself starts from
			// that dialog's listener.
			FileBrowser.saveKeyword(browser);
			browser.showDialog(6030);
		}
	}
}
