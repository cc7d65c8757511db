/*
 * Both turn-page buttons share this listener: the left-right button sets mode 1 and any other view
 * 0; the demo draws margins only in mode 1 and is relaid out afterwards.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * 翻页方式：左右（1）或上下（0）
 */
final class TypeSetTurnPageListener implements View.OnClickListener {

	final SettingTypeSet activity;

	TypeSetTurnPageListener(SettingTypeSet activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.settings.setTurnPageMode(v.getId() == R.id.btn_turn_page_lr ? 1 : 0);
		activity.settings.setSettingChanged(true);
		activity.updateTurnPageButtons();
		activity.demoPanel.setDrawPaddingEnable(activity.settings.getTurnPageMode() == 1);
		activity.updateDemoLayout();
		activity.demoPanel.invalidate();
	}
}
