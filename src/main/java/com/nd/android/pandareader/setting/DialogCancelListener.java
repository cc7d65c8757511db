/*
 * Removes the SettingOther dialog with the stored id once it is cancelled, so the managed-dialog
 * cache drops it and a later showDialog builds it fresh.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/**
 * Removes the managed dialog when it is cancelled.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final SettingOther activity;

	private final int dialogId;

	DialogCancelListener(SettingOther activity, int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.removeDialog(dialogId);
	}
}
