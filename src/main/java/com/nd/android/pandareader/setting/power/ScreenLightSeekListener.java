/*
 * Previews the low battery brightness as its slider moves. The caption shows "progress/max", and
 * SavePower.setScreenLight applies the raw progress, unlike the day and night sliders, which go
 * through the brightness curve.
 */
package com.nd.android.pandareader.setting.power;

import android.widget.SeekBar;
import android.widget.TextView;

final class ScreenLightSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PowerSetting owner;
	private final TextView progressText;
	
	ScreenLightSeekListener(PowerSetting owner,TextView textView){this.owner = owner;progressText = textView;}
	@Override
	public final void onProgressChanged(SeekBar seekBar,
			final int progress, boolean fromUser) {
		this.progressText.setText(progress + "/" + seekBar.getMax());
		SavePower.setScreenLight(owner.activity, progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
