/*
 * Cancel button of the rename dialog.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.nd.android.pandareader.util.ReaderUtils;

final class RenameCancelListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;
	private final EditText editText;

	RenameCancelListener(FileBrowser browser, EditText editText) {
		this.browser = browser;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The keyboard opened for the name box is closed first, so it does not stay up after the
		// dialog goes.
		ReaderUtils.hideSoftKeyboard(editText);
		dialog.dismiss();
	}
}
