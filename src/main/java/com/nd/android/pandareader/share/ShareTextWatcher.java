/*
 * Keeps ShareActivity's remaining-character label in step with typing by posting message 1100 to
 * its handler after every edit.
 */
package com.nd.android.pandareader.share;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 字数统计
 */
final class ShareTextWatcher implements TextWatcher {

	private String textBeforeChange, textAfterChange;
	final ShareActivity activity;

	ShareTextWatcher(ShareActivity activity) {
		this.activity = activity;
		textBeforeChange = null;
		textAfterChange = null;
	}

	/**
	 * 输入变化后的回调
	 */
	@Override
	public final void afterTextChanged(Editable s) {
		// The message is queued, so the count is redrawn after this callback returns, on the
		// handler's thread.
		activity.handler.sendEmptyMessage(1100);
	}

	/**
	 * 输入变化前的回调
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		textBeforeChange = s.toString();
	}

	/**
	 * 文字变化中的回调
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		textAfterChange = s.toString();
	}

}
