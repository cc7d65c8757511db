/*
 * Cancel action of the page-jump dialog: hides the soft keyboard from the number field when there
 * is one, then dismisses the dialog without jumping.
 */
package com.nd.android.pandareader.common.content;

import android.content.DialogInterface;
import android.widget.EditText;

import com.nd.android.pandareader.util.ReaderUtils;

final class JumpCancelListener implements DialogInterface.OnClickListener {
	final PageButtonListener listener;

	private final EditText editText;

	JumpCancelListener(PageButtonListener listener, EditText editText) {
		this.listener = listener;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.editText != null) {
			ReaderUtils.hideKeyboard(this.editText);
		}
		dialog.dismiss();
	}
}
