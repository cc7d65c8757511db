/*
 * On confirm, stores the last clicked timeout index, or the index seeded when the dialog opened,
 * through setTimeoutIndex with the activity's base context, then saves.
 */
package com.nd.android.pandareader.setting.power;

import android.content.Context;
import android.content.DialogInterface;

final class ScreenWaitConfirmListener implements DialogInterface.OnClickListener {
	final PowerSetting owner;
	ScreenWaitConfirmListener(PowerSetting owner){this.owner = owner;}
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		this.owner.savePower.setTimeoutIndex(
				(Context) owner.activity.getBaseContext(),
				PowerSetting.screenWaitChoice);
		this.owner.savePower.save();
	}
}
