/*
 * Stores the low battery slider value on confirm, then reapplies the current mode so the screen
 * moves from the preview to the mode's stored level, and then saves.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;
import android.widget.SeekBar;

final class ScreenLightConfirmListener implements DialogInterface.OnClickListener {
	final PowerSetting owner;
	
	private final int mode = 0;
	private final SeekBar seekBar;
	ScreenLightConfirmListener(PowerSetting owner,SeekBar seekBar){this.owner = owner;this.seekBar=seekBar;}
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		if (mode == 0) {
			owner.savePower.setLowBatteryLight(seekBar.getProgress());
			this.owner.savePower.applyMode(this.owner.activity);
		} else {
			this.owner.savePower.setCurrentLight(owner.activity,
					seekBar.getProgress());
		}

		owner.savePower.save();
	}
}
