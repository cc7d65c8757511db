/*
 * Keeps the search panel's keyword state in step with its text box after every edit.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.nd.android.pandareader_ssj.R;

/**
 * With an empty box the search button reads cancel, otherwise search.
 */
final class KeywordWatcher implements TextWatcher {
	final FileBrowser browser;

	KeywordWatcher(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// SearchStartListener reads keywordEmpty to choose between closing the panel and starting
		// a search, so it must follow each edit; TextUtils.isEmpty counts only zero length, so a
		// box holding only spaces is not empty.
		browser.keywordEmpty = TextUtils.isEmpty(s);
		browser.searchButton.setText(browser.keywordEmpty ? R.string.common_button_cancel : R.string.label_third_website_browser);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
