/*
 * Handles taps on the system-brightness button or its panel: flips the button's selection,
 * disables the manual controls while it is on, saves the flag, and applies it through
 * setAutoBrightness().
 */
package com.nd.android.pandareader.common;

import android.view.View;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader_ssj.R;

final class SystemClickListener implements View.OnClickListener {
	final BrightnessRegulator regulator;

	SystemClickListener(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public final void onClick(View v) {
		boolean auto = false;
		int viewId = v.getId();
		if ((viewId == R.id.btn_system_bright) || (viewId == R.id.panel_system_bright)) {
			if (regulator.systemButton != null) {
				auto = !regulator.systemButton.isSelected();
				regulator.systemButton.setSelected(auto);
				regulator.setControlsEnabled(!auto);
				AppSettings.getInstance().setSystemBrightness(auto);
				BrightnessRegulator.setAutoBrightness(regulator.activity, auto);
			}
		}
		// Cancels the pending 1635 message without scheduling a new one, unlike the other
		// listeners.
		if (regulator.handler.hasMessages(1635)) {
			regulator.handler.removeMessages(1635);
		}
	}
}
