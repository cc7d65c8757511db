/*
 * Hides the soft keyboard for the comment field's view when it loses focus; gaining focus does
 * nothing.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class CommentEditFocusListener implements View.OnFocusChangeListener {

	final CommentActivity activity;

	CommentEditFocusListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			ReaderUtils.hideSoftKeyboard(v);
		}
	}
}
