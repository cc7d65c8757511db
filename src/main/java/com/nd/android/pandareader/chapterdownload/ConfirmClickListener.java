/*
 * Dialog button handler for the error dialog's confirm button; a click just dismisses the dialog.
 */
package com.nd.android.pandareader.chapterdownload;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ChapterDownloader chapterDownloader;

	ConfirmClickListener(ChapterDownloader cd) {
		this.chapterDownloader = cd;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
