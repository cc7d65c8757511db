/*
 * Dialog button handler for the recharge prompt's cancel button; a click cancels the dialog and
 * never uses the stored downloader.
 */
package com.nd.android.pandareader.chapterdownload;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final ChapterDownloader chapterDownloader;

	CancelClickListener(ChapterDownloader cd) {
		this.chapterDownloader = cd;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
