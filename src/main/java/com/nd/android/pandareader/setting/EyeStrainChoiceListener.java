/*
 * Saves the eye-strain reminder option picked in a single-choice dialog and shows its label on the
 * settings screen.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class EyeStrainChoiceListener implements DialogInterface.OnClickListener {

	final SettingOther settingOther;
	/**
	 * The array the dialog listed, so the picked item index matches the label read from it.
	 */
	private final int optionsResId;

	EyeStrainChoiceListener(SettingOther settingOther, int optionsResId) {
		this.settingOther = settingOther;
		this.optionsResId = optionsResId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) 
	{
		dialog.dismiss();
		// The item index is stored as is, so it must stay a valid index into the same array.
		AppSettings.getInstance().setEyeStrainOption(item);
		if (settingOther.eyeStrainText != null)
			settingOther.eyeStrainText.setText(settingOther.getResources().getStringArray(optionsResId)[item]);
	}
}
