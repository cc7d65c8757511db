/*
 * Dialog button listener that hides the name field's keyboard, then asks renameBook to rename the
 * book view to the typed text.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * The rename dialog of a book tapped in the shelf's edit mode: renames it to the name typed.
 */
final class ShelfRenameListener implements DialogInterface.OnClickListener {
	final BookShelfActivity activity;
	private final View bookView;
	private final EditText nameInput;

	ShelfRenameListener(BookShelfActivity activity, View bookView, EditText nameInput) {
		this.activity = activity;
		this.bookView = bookView;
		this.nameInput = nameInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ReaderUtils.hideSoftKeyboard(nameInput);
		// The text is passed as typed, without trimming; the page is redrawn only when renameBook
		// reports success.
		if (BookShelfActivity.renameBook(activity, bookView, nameInput.getText().toString())) {
			activity.refreshCurrentPage();
		}
	}
}
