/*
 * Applies the screen orientation picked in a single-choice dialog: updates the label, stores the
 * setting and marks settings as changed.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class OrientationChoiceListener implements DialogInterface.OnClickListener {

	final SettingOther settingOther;
	
	OrientationChoiceListener(SettingOther settingOther) {
		this.settingOther = settingOther;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) 
	{
		if (settingOther.orientationText != null)
			settingOther.orientationText.setText(SettingOther.orientationOptions[item]);
		dialog.dismiss();

		// Converts the list position back to the stored value, the inverse of (stored + 1) % 3
		// used to build the list: item 0 stores 2, item 1 stores 0, item 2 stores 1.
		int settingOrientation = (item + 2) % 3;
		SettingOther.enableKeepProperties(settingOther);
		AppSettings.getInstance().setSettingChanged(true);
		AppSettings.getInstance().setScreenOrientation(settingOrientation);
	}
}
