/*
 * Closes a choice dialog by cancelling it, whatever item was pressed; the activity given to the
 * constructor is not stored.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class CancelChoiceListener implements DialogInterface.OnClickListener {
	CancelChoiceListener(SettingOther settingOther) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		dialog.cancel();
	}
}
