/*
 * Keeps SmsDetailActivity.pageSize in step with the number of lines in the message input while the
 * user types.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入行事件监听
 */
final class InputLineWatcher implements TextWatcher {

	final SmsDetailActivity activity;

	InputLineWatcher(SmsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Capped at 4: a six-line input gives pageSize 4, and a two-line input gives 2.
		this.activity.pageSize = Math.min(this.activity.editText.getLineCount(), 4);
	}

}
