/*
 * Undoes the low battery brightness preview when its dialog is cancelled. It reapplies the stored
 * level for the current mode: day for mode 0, night for mode 1 and low battery for
 * MODE_POWER_SAVE.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

final class ScreenLightCancelListener implements DialogInterface.OnClickListener {
	final PowerSetting owner;
	private final int mode = 0;
	ScreenLightCancelListener(PowerSetting owner){this.owner = owner;}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		if (mode == 0) {
			// Any other mode value leaves the previewed brightness on screen.
			if (this.owner.savePower.getCurrentMode() == 0) {
				SavePower.setScreenLight(owner.activity,
						owner.savePower.getDayScreenLight());
			} else if (1 == owner.savePower
					.getCurrentMode()) {
				SavePower.setScreenLight(owner.activity,
						owner.savePower.getNightScreenLight());
			} else if (SavePower.MODE_POWER_SAVE == owner.savePower
					.getCurrentMode()) {
				SavePower.setScreenLight(owner.activity,
						owner.savePower.getLowBatteryLight());
			}
		} else {
			SavePower.setScreenLight(owner.activity,
					this.owner.savePower.getCurrentLight());
		}
	}
}
