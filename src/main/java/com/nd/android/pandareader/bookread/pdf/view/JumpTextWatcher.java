/*
 * Clamps the jump dialog's input as it is typed, comparing the parsed number with the activity's
 * pageCount and rewriting the text when it is larger.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.nd.android.pandareader.util.NumberUtils;

/**
 * Keeps the typed page number within the page count: a larger number is replaced by the count.
 */
final class JumpTextWatcher implements TextWatcher {
	final PdfViewActivity activity;

	JumpTextWatcher(PdfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// With pageCount 120, typing "150" leaves "120". The replace triggers afterTextChanged
		// again, but "120" is not larger, so it stops; empty text is never parsed.
		if (s.length() > 0 && NumberUtils.parseInt(s.toString()) > activity.pageCount) {
			s.replace(0, s.length(), Integer.toString(activity.pageCount));
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
