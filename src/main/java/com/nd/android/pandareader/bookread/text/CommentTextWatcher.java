/*
 * Keeps the send button enabled only while the comment field holds text, as judged by
 * StringUtils.isEmpty.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.StringUtils;

final class CommentTextWatcher implements TextWatcher {
	
	final CommentActivity activity;

	CommentTextWatcher(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Reads the field through the activity rather than using s, so the check sees the full
		// current text. It runs on every change, and emptying the field disables sending again.
		EditText edit = (EditText) activity.findViewById(R.id.editText_content);
		boolean hasText = !StringUtils.isEmpty(edit.getText().toString());
		activity.findViewById(R.id.tv_send).setEnabled(hasText);
	}
}
