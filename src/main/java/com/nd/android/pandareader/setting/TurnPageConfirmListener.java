/*
 * Commits the page turn dialog. It reads the selected state of buttons in pageSettingView, which
 * TurnPageOptionClickListener toggles. It then writes the turn mode, effect and one-line option to
 * mSettings, updates the page setting label, marks the settings changed and dismisses the dialog.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;

//确定翻页方式点击事件
final class TurnPageConfirmListener implements DialogInterface.OnClickListener {
	TurnPageConfirmListener(final SettingOther activity){
		settingOther = activity;
	}
	@Override
	public final void onClick(final DialogInterface dialog, final int id){
		// Only rdo_1 is checked. Selected means mode 0 with the up-down label; any other state,
		// including neither selected, means mode 1 with left-right.
		if (((Button) settingOther.pageSettingView.findViewById(R.id.rdo_1))
				.isSelected()){
			settingOther.mSettings.setTurnPageMode(0);
			((TextView) settingOther.findViewById(R.id.page_setting))
					.setText(R.string.turn_page_ud);
		}
		else{
			settingOther.mSettings.setTurnPageMode(1);
			((TextView) settingOther.findViewById(R.id.page_setting))
					.setText(R.string.turn_page_lr);
		}
		settingOther.mSettings
				.setTurnPageEffect(((Button) settingOther.pageSettingView
						.findViewById(R.id.turn_page_efect)).isSelected());
		settingOther.mSettings
				.setSaveOneLine(((Button) settingOther.pageSettingView
						.findViewById(R.id.checkBox_save_one_line))
						.isSelected());
		settingOther.mSettings.setSettingChanged(true);
		dialog.dismiss();
	}
	final SettingOther settingOther;
}
