package com.nd.android.pandareader.setting;

import android.view.View;

final class SettingRefreshClickListener implements View.OnClickListener {
	SettingRefreshClickListener(final SettingOther activity){
		settingOther = activity;
	}
	@Override
	public final void onClick(final View v){
		// The power saving row and its button open the power saving screen, as SettingRefreshSecondClickListener does.
		SettingOther.startSavePower(settingOther);
	}
	final SettingOther settingOther;
}
