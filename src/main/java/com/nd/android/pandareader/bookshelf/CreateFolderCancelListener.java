/*
 * Cancel button for the new-folder dialog; it closes the keyboard opened for the name field and
 * changes no files.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.nd.android.pandareader.util.ReaderUtils;

final class CreateFolderCancelListener implements
		DialogInterface.OnClickListener {
	final BookshelfFileBrowser owner;
	/**
	 * This is the same field the confirm listener reads, kept here so its keyboard can be closed.
	 */
	private final EditText nameInput;

	CreateFolderCancelListener(BookshelfFileBrowser bookshelfFileBrowser,
			EditText editText) {
		owner = bookshelfFileBrowser;
		nameInput = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ReaderUtils.hideKeyboard(nameInput);
	}

}
