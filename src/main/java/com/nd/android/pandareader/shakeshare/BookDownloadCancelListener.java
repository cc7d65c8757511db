/*
 * Negative button of the download question: it only dismisses the dialog, so nothing is downloaded
 * and the owning click listener is left as it was.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

/**
 * Closes the download question without downloading.
 */
final class BookDownloadCancelListener implements DialogInterface.OnClickListener {
	final ObtainedItemClickListener owner;

	BookDownloadCancelListener(ObtainedItemClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
