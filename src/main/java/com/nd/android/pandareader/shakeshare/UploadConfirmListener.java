/*
 * Confirm handler for the upload-error dialog: with flag 0 it calls loadFileItem at index pro
 * itself, then dismisses the dialog whatever the flag.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

final class UploadConfirmListener implements DialogInterface.OnClickListener {

	final UploadHandler handler;
	private final int flag;
	private final int pro;

	UploadConfirmListener(UploadHandler handler, int flag, int pro) {
		this.handler = handler;
		this.flag = flag;
		this.pro = pro;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (flag == 0)
			handler.activity.loadFileItem(pro, flag);
		dialog.dismiss();
	}
}
