/*
 * When the network-error dialog is cancelled and the flag is 0, moves the activity on to the file
 * after the failed position, pro + 1.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

final class NextUploadCancelListener implements DialogInterface.OnCancelListener {
	final UploadHandler handler;
	private final int flag;
	private final int pro;

	NextUploadCancelListener(UploadHandler handler, int flag, int pro) {
		this.handler = handler;
		this.flag = flag;
		this.pro = pro;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (flag == 0)
			// 上传下一个
			handler.activity.loadFileItem(pro + 1, flag);
	}
}
