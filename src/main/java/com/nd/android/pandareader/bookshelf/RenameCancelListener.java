/*
 * Hides the keyboard through the name field and then closes the dialog, the same order
 * RenameConfirmListener uses. The typed name is dropped and nothing is renamed.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Closes the rename dialog and its keyboard.
 */
final class RenameCancelListener implements DialogInterface.OnClickListener {
	final BookshelfFileBrowser browser;
	private final EditText nameInput;

	RenameCancelListener(BookshelfFileBrowser browser, EditText nameInput) {
		this.browser = browser;
		this.nameInput = nameInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ReaderUtils.hideSoftKeyboard(nameInput);
		dialog.dismiss();
	}
}
