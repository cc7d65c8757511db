/*
 * Dismisses the confirmation dialog first, then runs ResetSettingsTask on a new thread, handing it
 * this listener, whose activity field is its reference to SettingOther.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/**
 * 确认恢复默认设置：在后台线程恢复，完成后刷新界面
 */
final class ResetConfirmListener implements DialogInterface.OnClickListener {

	final SettingOther activity;

	ResetConfirmListener(SettingOther activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		new Thread(new ResetSettingsTask(this)).start();
	}
}
