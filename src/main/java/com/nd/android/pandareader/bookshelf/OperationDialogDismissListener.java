/*
 * Clears inLongPress however the list closes, whether by a choice, cancel or back, since every way
 * of closing a dialog ends in onDismiss.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

/**
 * The operation list closed: the long press is over.
 */
final class OperationDialogDismissListener implements DialogInterface.OnDismissListener {
	final BookshelfFileBrowser browser;

	OperationDialogDismissListener(BookshelfFileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		browser.inLongPress = false;
	}
}
