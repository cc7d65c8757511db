/*
 * Ties one SettingOther dialog id to removeDialog on dismissal; the id is fixed at construction,
 * so each watched dialog needs its own listener instance.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/**
 * Removes the managed dialog when it is dismissed, so the next show creates it again.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

	final SettingOther activity;

	private final int dialogId;

	DialogDismissListener(SettingOther activity, int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}

	public final void onDismiss(DialogInterface dialog) {
		activity.removeDialog(dialogId);
	}
}
