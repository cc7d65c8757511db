package com.nd.android.pandareader.setting;

import android.view.View;

final class SettingRefreshSecondClickListener implements View.OnClickListener {
	SettingRefreshSecondClickListener(final SettingOther activity){
		settingOther = activity;
	}
	@Override
	public final void onClick(final View v){
		// The power saving row and its button open the power saving screen, as SettingRefreshClickListener does.
		SettingOther.startSavePower(settingOther);
	}
	final SettingOther settingOther;
}
