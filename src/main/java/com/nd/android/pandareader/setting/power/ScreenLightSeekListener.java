package com.nd.android.pandareader.setting.power;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Preview for the low-battery dialog. It sets raw brightness without the curve used for the day
 * and night bars.
 */
final class ScreenLightSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PowerSetting owner;
	private final TextView progressText;
	
	ScreenLightSeekListener(PowerSetting owner,TextView localTextView){this.owner = owner;progressText = localTextView;}
	@Override
	public final void onProgressChanged(SeekBar paramSeekBar,
			final int progress, boolean fromUser) {
		this.progressText.setText(progress + "/" + paramSeekBar.getMax());
		// Changes the screen immediately. ScreenLightCancelListener restores brightness if the
		// dialog is cancelled.
		SavePower.setScreenLight(owner.activity, progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar paramSeekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar paramSeekBar) {
	}
}
