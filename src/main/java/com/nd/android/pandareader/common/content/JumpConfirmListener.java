/*
 * Confirm action of the page-jump dialog: hides the keyboard, dismisses the dialog, then hands the
 * raw text to the activity's onJumpTo. The text is passed unparsed, so any number checks are up to
 * onJumpTo.
 */
package com.nd.android.pandareader.common.content;

import android.content.DialogInterface;
import android.widget.EditText;

import com.nd.android.pandareader.util.ReaderUtils;

final class JumpConfirmListener implements DialogInterface.OnClickListener {
	final PageButtonListener listener;

	private final EditText editText;

	JumpConfirmListener(PageButtonListener listener, EditText editText) {
		this.listener = listener;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.editText != null) {
			ReaderUtils.hideKeyboard(this.editText);
		}
		dialog.dismiss();
		if (this.editText != null) {
			this.listener.activity.onJumpTo(this.editText.getText()
					.toString());
		}
	}
}
