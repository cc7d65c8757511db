/*
 * Holds the list given at construction. On a click it passes the list unchanged, with the
 * activity, to applyShareFiles. Which button was pressed is not checked.
 */
package com.nd.android.pandareader.shakeshare;

import java.util.List;

import android.content.DialogInterface;

/**
 * Adds the files to the upload queue once the server's message has been confirmed.
 */
final class ShareFilesConfirmListener implements DialogInterface.OnClickListener {
	final ShakeShareActivity activity;
	private final List items;

	ShareFilesConfirmListener(ShakeShareActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ShakeShareActivity.applyShareFiles(activity, items);
	}
}
