/*
 * Saves a margin while the user drags one of four SeekBars; setPadding is also the save path for
 * TypeSetPaddingClickListener, keeping label, change flag and demo in step whichever control
 * moved.
 */
package com.nd.android.pandareader.setting;

import android.widget.SeekBar;

import com.nd.android.pandareader_ssj.R;

/**
 * 拖动页边距时保存新值并刷新标签和示例
 */
final class TypeSetSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final SettingTypeSet activity;

	TypeSetSeekBarListener(SettingTypeSet activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are saved here; programmatic setProgress calls are saved by their
		// caller.
		if (fromUser)
			setPadding(activity, seekBar.getId(), SettingTypeSet.clampMargin(progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 按控件 id 保存对应一边的页边距
	 */
	static void setPadding(SettingTypeSet activity, int seekBarId, int value) {
		int labelId;
		switch (seekBarId) {
		case R.id.seekbar_padding_top:
			activity.settings.setPaddingTop(value);
			labelId = R.id.label_padding_top;
			break;
		case R.id.seekbar_padding_bottom:
			activity.settings.setPaddingBottom(value);
			labelId = R.id.label_padding_bottom;
			break;
		case R.id.seekbar_padding_left:
			activity.settings.setPaddingLeft(value);
			labelId = R.id.label_padding_left;
			break;
		case R.id.seekbar_padding_right:
			activity.settings.setPaddingRight(value);
			labelId = R.id.label_padding_right;
			break;
		default:
			// An unknown bar id returns before any label or change flag is touched.
			return;
		}
		activity.updatePaddingLabel(labelId, value);
		// The flag is set only after a side matched; the demo rereads settings before it repaints.
		activity.settings.setSettingChanged(true);
		activity.demoPanel.refreshFromSettings();
		activity.demoPanel.invalidate();
	}
}
