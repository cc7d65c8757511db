/*
 * Only dismisses the dialog: no bookmark is touched and the list is not reloaded, unlike
 * DeleteAllConfirmListener.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

/**
 * Closes the question whether to delete all bookmarks.
 */
final class DeleteAllCancelListener implements DialogInterface.OnClickListener {
	final BookMarkListFragment fragment;

	DeleteAllCancelListener(BookMarkListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
