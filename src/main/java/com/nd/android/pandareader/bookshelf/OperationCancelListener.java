/*
 * Only dismisses. The dismissal still reaches any dismiss listener set on the dialog, such as the
 * one that clears the long-press flag.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

/**
 * Closes the operation list.
 */
final class OperationCancelListener implements DialogInterface.OnClickListener {
	final BookshelfFileBrowser browser;

	OperationCancelListener(BookshelfFileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
