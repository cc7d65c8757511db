/*
 * Runs on every edit of the keyword box; only afterTextChanged does anything, re-checking the
 * whole text each time.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the search button only while the keyword box holds text.
 */
final class JumpTextWatcher implements TextWatcher {

	final TextViewerActivity activity;

	JumpTextWatcher(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Before the search button exists, edits are ignored.
		if (activity.searchButton != null) {
			// Trimming first means a box holding only spaces, such as "   ", counts as length 0
			// and keeps the button disabled.
			activity.searchButton.setEnabled(s.toString().trim().length() > 0);
		}
	}
}
