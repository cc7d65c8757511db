/*
 * Cancel button for the browser's overwrite and delete confirmations; it only dismisses the dialog
 * it belongs to.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final BookshelfFileBrowser owner;

	CancelDialogListener(BookshelfFileBrowser bookshelfFileBrowser) {
		owner = bookshelfFileBrowser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
