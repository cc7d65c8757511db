/*
 * On cancel of the upload-error dialog with flag 0, calls loadFileItem at the same index pro, not
 * pro + 1.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

final class UploadCancelListener implements DialogInterface.OnCancelListener {
	final UploadHandler handler;
	private final int flag;
	private final int pro;

	UploadCancelListener(UploadHandler handler, int flag, int pro) {
		this.handler = handler;
		this.flag = flag;
		this.pro = pro;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (flag == 0)
			handler.activity.loadFileItem(pro, flag);
	}
}
