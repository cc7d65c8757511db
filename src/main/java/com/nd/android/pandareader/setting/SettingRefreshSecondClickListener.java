package com.nd.android.pandareader.setting;

import android.view.View;

final class SettingRefreshSecondClickListener implements View.OnClickListener {
	SettingRefreshSecondClickListener(final SettingOther activity){
		settingOther = activity;
	}
	@Override
	public final void onClick(final View v){
		// This delegates to refreshSettings, the same action as SettingRefreshClickListener.
		settingOther.refreshSettings();
	}
	final SettingOther settingOther;
}
