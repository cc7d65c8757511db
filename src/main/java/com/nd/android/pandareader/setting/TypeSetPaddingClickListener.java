/*
 * Turns the eight plus and minus buttons into one-step changes of the matching margin SeekBar,
 * then saves through TypeSetSeekBarListener.setPadding so label and demo follow.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.SeekBar;

import com.nd.android.pandareader_ssj.R;

/**
 * 页边距的加减按钮：每次一格
 */
final class TypeSetPaddingClickListener implements View.OnClickListener {

	final SettingTypeSet activity;

	TypeSetPaddingClickListener(SettingTypeSet activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int seekBarId;
		int step;
		switch (v.getId()) {
		case R.id.btn_padding_top_sub:
			seekBarId = R.id.seekbar_padding_top;
			step = -1;
			break;
		case R.id.btn_padding_top_add:
			seekBarId = R.id.seekbar_padding_top;
			step = 1;
			break;
		case R.id.btn_padding_bottom_sub:
			seekBarId = R.id.seekbar_padding_bottom;
			step = -1;
			break;
		case R.id.btn_padding_bottom_add:
			seekBarId = R.id.seekbar_padding_bottom;
			step = 1;
			break;
		case R.id.btn_padding_left_sub:
			seekBarId = R.id.seekbar_padding_left;
			step = -1;
			break;
		case R.id.btn_padding_left_add:
			seekBarId = R.id.seekbar_padding_left;
			step = 1;
			break;
		case R.id.btn_padding_right_sub:
			seekBarId = R.id.seekbar_padding_right;
			step = -1;
			break;
		case R.id.btn_padding_right_add:
			seekBarId = R.id.seekbar_padding_right;
			step = 1;
			break;
		default:
			// Taps from any other view change nothing.
			return;
		}
		SeekBar seekBar = (SeekBar) activity.findViewById(seekBarId);
		// clampMargin bounds the stepped value before it reaches the bar or the settings.
		int value = SettingTypeSet.clampMargin(seekBar.getProgress() + step);
		seekBar.setProgress(value);
		// setProgress from code reaches onProgressChanged with fromUser false, which
		// TypeSetSeekBarListener ignores, so the value is saved explicitly here.
		TypeSetSeekBarListener.setPadding(activity, seekBarId, value);
	}
}
