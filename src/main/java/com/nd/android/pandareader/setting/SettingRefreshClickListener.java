package com.nd.android.pandareader.setting;

import android.view.View;

final class SettingRefreshClickListener implements View.OnClickListener {
	SettingRefreshClickListener(final SettingOther activity){
		settingOther = activity;
	}
	@Override
	public final void onClick(final View v){
		// This delegates to refreshSettings, the same action as SettingRefreshSecondClickListener.
		settingOther.refreshSettings();
	}
	final SettingOther settingOther;
}
