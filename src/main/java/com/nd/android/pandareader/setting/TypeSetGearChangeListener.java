/*
 * Maps a gear chosen on one of three ScaleBars, told apart by view id, to the matching layout
 * setting, then marks settings changed and rebuilds the demo.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.common.view.LabeledValue;
import com.nd.android.pandareader.common.view.ScaleBar;
import com.nd.android.pandareader.common.view.ScaleBarListener;
import com.nd.android.pandareader_ssj.R;

/**
 * 版式设置的档位：首行缩进、空行处理和段距，选中后保存并刷新示例
 */
final class TypeSetGearChangeListener implements ScaleBarListener {

	final SettingTypeSet activity;

	TypeSetGearChangeListener(SettingTypeSet activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(ScaleBar scaleBar, LabeledValue value) {
		// Null bars or values and non-numeric values are dropped without marking anything changed.
		if (scaleBar == null || value == null || !(value.value instanceof Number))
			return;
		Number number = (Number) value.value;
		switch (scaleBar.getId()) {
		case R.id.scale_indent:
			activity.settings.setIndentMode(number.intValue());
			break;
		case R.id.scale_empty:
			activity.settings.setSpaceSetting(number.intValue());
			break;
		case R.id.scale_paragrah_distance:
			// the page reads the spacing in pixels, its default 10 being 1.0x: the gear's factor times ten
			activity.settings.setParagraphSpacing(Math.round(number.floatValue() * 10));
			break;
		default:
			// A bar with any other id leaves settings untouched and skips the refresh below.
			return;
		}
		activity.settings.setSettingChanged(true);
		// The demo rereads the settings first, then its layout is recomputed, then it repaints.
		activity.demoPanel.refreshFromSettings();
		activity.updateDemoLayout();
		activity.demoPanel.invalidate();
	}

	@Override
	public final void onIndexSelected(int index) {
	}
}
