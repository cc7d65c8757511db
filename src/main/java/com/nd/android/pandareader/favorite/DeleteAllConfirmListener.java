/*
 * Dismisses the question, then deletes through BookMarkManager by the fragment's "bookID" and
 * "bookName" arguments and reloads the list.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

/**
 * Deletes every bookmark of the listed book.
 */
final class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
	final BookMarkListFragment fragment;

	DeleteAllConfirmListener(BookMarkListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Without arguments nothing is deleted, but refresh still runs afterwards.
		if (fragment.arguments != null) {
			BookMarkManager manager = new BookMarkManager();
			manager.open();
			manager.removeAllBookMarks(fragment.arguments.getString("bookID"), fragment.arguments.getString("bookName"));
			manager.close();
		}
		fragment.refresh();
	}
}
