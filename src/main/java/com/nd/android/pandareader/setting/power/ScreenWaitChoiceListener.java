/*
 * Records the index of each clicked timeout item in the static PowerSetting.screenWaitChoice; the
 * confirm listener stores it only when OK is pressed.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

final class ScreenWaitChoiceListener implements DialogInterface.OnClickListener {
	final PowerSetting owner;
	ScreenWaitChoiceListener(PowerSetting owner){this.owner = owner;}
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		PowerSetting.screenWaitChoice = which;
	}
}
