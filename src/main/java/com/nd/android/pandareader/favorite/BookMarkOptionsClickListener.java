/*
 * Menu listener for a bookmark in a list. Every choice closes the menu, and choice 0 deletes the
 * bookmark through its label.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

import com.nd.android.pandareader.favorite.model.BookMark;

/**
 * The operations on a bookmark of a list: 0 deletes it.
 */
final class BookMarkOptionsClickListener implements DialogInterface.OnClickListener {
	final FavoriteLabel label;
	private final BookMark bookMark;

	BookMarkOptionsClickListener(FavoriteLabel label, BookMark bookMark) {
		this.label = label;
		this.bookMark = bookMark;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == 0) {
			label.deleteBookMark(bookMark);
		}
	}
}
