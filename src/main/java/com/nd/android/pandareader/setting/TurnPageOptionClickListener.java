/*
 * Handles clicks inside the page turn dialog by changing only the selected state of its buttons.
 * Nothing is saved until TurnPageConfirmListener reads those states. Each row shares a case with
 * its button, so tapping either has the same effect.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.Button;

import com.nd.android.pandareader_ssj.R;

//翻页选项点击事件，有左右、上下(每个选项两个view监听器，即按钮和按钮出的文字)
final class TurnPageOptionClickListener implements View.OnClickListener {
	TurnPageOptionClickListener(final SettingOther activity){
		settingOther = activity;
	}
	@Override
	public final void onClick(final View v){
		boolean data = false;
		switch (v.getId()){
		// rdo_1 and rdo_2 act as a radio pair: choosing one selects it and unselects the other.
		case R.id.panel_up_down :
		case R.id.rdo_1 :
			((Button) settingOther.pageSettingView.findViewById(R.id.rdo_1))
					.setSelected(true);
			((Button) settingOther.pageSettingView.findViewById(R.id.rdo_2))
					.setSelected(false);
			break;
		case R.id.panel_left_right :
		case R.id.rdo_2 :
			((Button) settingOther.pageSettingView.findViewById(R.id.rdo_1))
					.setSelected(false);
			((Button) settingOther.pageSettingView.findViewById(R.id.rdo_2))
					.setSelected(true);
			break;
		case R.id.panel_efect :
		case R.id.turn_page_efect :
			// The effect and one-line buttons toggle on their own. Each click inverts the button's
			// current state, so a selected button becomes unselected.
			data = ((Button) settingOther.pageSettingView
					.findViewById(R.id.turn_page_efect)).isSelected() ? false
					: true;
			((Button) settingOther.pageSettingView
					.findViewById(R.id.turn_page_efect)).setSelected(data);
			break;
		case R.id.panel_save_one_line :
		case R.id.checkBox_save_one_line :
			data = ((Button) settingOther.pageSettingView
					.findViewById(R.id.checkBox_save_one_line)).isSelected() ? false
					: true;
			((Button) settingOther.pageSettingView
					.findViewById(R.id.checkBox_save_one_line))
					.setSelected(data);
			break;
		}
	}
	final SettingOther settingOther;
}
