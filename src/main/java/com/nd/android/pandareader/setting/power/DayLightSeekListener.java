/*
 * Previews the day brightness while the day slider of the day/night dialog moves, without storing
 * anything.
 */
package com.nd.android.pandareader.setting.power;

import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.common.BrightnessRegulator;

final class DayLightSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PowerSetting owner;
	private final TextView progressText;

	DayLightSeekListener(PowerSetting owner, TextView textView) {
		this.owner = owner;
		this.progressText = textView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean flag) {
		// The caption reads progress over maximum, so a progress of 40 on a slider with a maximum
		// of 100 shows "40/100".
		this.progressText.setText(progress + "/" + seekBar.getMax());
		// This is a live preview only: confirming stores the slider value, and cancelling
		// reapplies the stored level for the current mode.
		BrightnessRegulator.applyBrightnessWithCurve(owner.activity, progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
