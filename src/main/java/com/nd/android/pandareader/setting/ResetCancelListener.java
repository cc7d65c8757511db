/*
 * Closes the reset confirmation dialog without changing any setting; the held activity reference
 * is not used by the click.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/**
 * 取消恢复默认设置
 */
final class ResetCancelListener implements DialogInterface.OnClickListener {

	final SettingOther activity;

	ResetCancelListener(SettingOther activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
