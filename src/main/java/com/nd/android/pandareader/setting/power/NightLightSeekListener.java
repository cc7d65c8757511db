/*
 * Previews the night brightness while the night slider of the day/night dialog moves, showing
 * "progress/max" and applying the level through the brightness curve without storing it.
 */
package com.nd.android.pandareader.setting.power;

import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.common.BrightnessRegulator;

final class NightLightSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PowerSetting owner;
	private final TextView progressText;
	
	NightLightSeekListener(PowerSetting owner ,TextView textView){this.owner = owner;progressText = textView;}
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		this.progressText.setText(progress + "/" + seekBar.getMax());
		// Confirming stores the slider value; cancelling reapplies the stored level for the
		// current mode.
		BrightnessRegulator.applyBrightnessWithCurve(
				this.owner.activity, progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
