/*
 * Focus listener for the comment input. Each loss of focus asks ReaderUtils to hide the soft
 * keyboard for that view, so moving to another field closes the keyboard.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Hides the soft keyboard once the view loses focus.
 */
final class CommentContentFocusListener implements View.OnFocusChangeListener {

	final CommentActivity activity;

	CommentContentFocusListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus leaves the keyboard as it is.
		if (!hasFocus) {
			ReaderUtils.hideSoftKeyboard(v);
		}
	}
}
