/*
 * A dialog button listener whose onClick dismisses the dialog whichever button was pressed. It is
 * built with the MessageLongClickListener it belongs to.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.DialogInterface;

/**
 * Closes the menu of a message.
 */
final class MessageCancelClickListener implements DialogInterface.OnClickListener {
	final MessageLongClickListener listener;

	MessageCancelClickListener(MessageLongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
