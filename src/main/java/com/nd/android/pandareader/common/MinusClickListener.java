/*
 * Handles the minus button and its panel: lowers the level by 10, saves it to the slot
 * currentBrightness() reads, and pushes it to the seek bar, window, buttons and percent label.
 */
package com.nd.android.pandareader.common;

import android.view.View;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.power.SavePower;

final class MinusClickListener implements View.OnClickListener {
	final BrightnessRegulator regulator;

	MinusClickListener(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public final void onClick(View v) {
		// Floors at 0: a level of 5 becomes 0, not −5.
		int lv = regulator.currentBrightness() - 10;
		if (lv <= 0)
			lv = 0;
		final AppSettings setting = AppSettings.getInstance();
		if (setting.getPowerMode() == SavePower.MODE_POWER_SAVE) {
			switch (SavePower.getInstance().getCurrentMode()) {
			case 0:
				SavePower.getInstance().setDayScreenLight(lv);
				break;
			case 1:
				SavePower.getInstance().setNightScreenLight(lv);
				break;
			case 3:
				SavePower.getInstance().setLowBatteryLight(lv);
				break;
			default:
				SavePower.getInstance().setDayScreenLight(lv);
			}
			SavePower.getInstance().save();
		} else {
			setting.setBrightness(lv);
		}
		// This setProgress() call is not from the user, so BrightnessSeekListener does not apply
		// the level a second time.
		if (regulator.seekBar != null) {
			regulator.seekBar.setProgress(lv);
		}
		BrightnessRegulator.applyBrightnessWithCurve(regulator.activity, lv);
		regulator.updateButtonStates(lv);
		regulator.updatePercentText(lv);
		if (regulator.handler.hasMessages(1635)) {
			regulator.handler.removeMessages(1635);
		}
		// Restarts the 3 s delay of the 1635 message after each tap.
		regulator.handler.sendEmptyMessageDelayed(1635, 3000L);
	}
}
