/*
 * Undoes the live brightness preview of the day/night dialog when the dialog is cancelled, by
 * reapplying the stored level that matches the current mode.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

final class DayNightCancelListener implements DialogInterface.OnClickListener {
	final PowerSetting owner;
	DayNightCancelListener(PowerSetting owner){this.owner = owner;}
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		// Mode 0 uses the day level, 1 the night level and MODE_POWER_SAVE the low battery level;
		// any other mode leaves the previewed brightness on screen.
		if (this.owner.savePower.getCurrentMode() == 0) {
			SavePower.setScreenLight(owner.activity,
					owner.savePower.getDayScreenLight());
		} else if (1 == this.owner.savePower
				.getCurrentMode()) {
			SavePower.setScreenLight(owner.activity,
					this.owner.savePower.getNightScreenLight());
		} else if (SavePower.MODE_POWER_SAVE == this.owner.savePower
				.getCurrentMode()) {
			SavePower.setScreenLight(owner.activity,
					this.owner.savePower.getLowBatteryLight());
		}
	}
}
