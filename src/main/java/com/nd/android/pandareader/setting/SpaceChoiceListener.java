/*
 * Saves the blank-line option picked in a single-choice dialog, flags settings as changed and
 * refreshes the label on the settings screen.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

import com.nd.android.pandareader_ssj.R;

final class SpaceChoiceListener implements DialogInterface.OnClickListener {

	final SettingOther settingOther;

	SpaceChoiceListener(SettingOther settingOther) {
		this.settingOther = settingOther;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) 
	{
		dialog.dismiss();
		// The item index is stored directly and later used to index the same option array.
		AppSettings.getInstance().setSpaceSetting(item);
		AppSettings.getInstance().setSettingChanged(true);
		if (settingOther.spaceText != null)
			settingOther.spaceText.setText(settingOther.getResources().getStringArray(R.array.options_space_setting)[item]);
	}
}
