/*
 * Confirm-button handler for the network-error dialog: with flag 0 it moves on to the file at pro
 * + 1, and it dismisses the dialog whatever the flag.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

final class NextUploadConfirmListener implements DialogInterface.OnClickListener {

	final UploadHandler handler;
	private final int flag;
	private final int pro;

	NextUploadConfirmListener(UploadHandler handler, int flag, int pro) {
		this.handler = handler;
		this.flag = flag;
		this.pro = pro;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (flag == 0)
			// 上传下一个
			handler.activity.loadFileItem(pro + 1, flag);
		dialog.dismiss();
	}
}
