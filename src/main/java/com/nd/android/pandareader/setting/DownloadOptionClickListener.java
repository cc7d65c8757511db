package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

//下载选项点击事件
final class DownloadOptionClickListener
		implements
			android.view.View.OnClickListener {
	DownloadOptionClickListener(final SettingOther activity){
		settingOther = activity;
	}
	@Override
	public final void onClick(final View v){
		boolean data = false;
		// Falls through on purpose: a tap on a panel points optionButton at its checkbox, then
		// shares the toggle code, so the checkbox still shows the new state.
		View optionButton = v;
		switch (v.getId()){
		case R.id.panel_download_animation :
			optionButton = settingOther.downloadAnimationButton;
		case R.id.checkbox_download_animation :
			data = !settingOther.settings.isDownloadAnimationEnabled();
			settingOther.settings.setDownloadAnimationEnabled(data);
			break;
		case R.id.panel_download_sound :
			optionButton = settingOther.downloadSoundButton;
		case R.id.checkbox_download_sound :
			data = !settingOther.settings.isDownloadSoundEnabled();
			settingOther.settings.setDownloadSoundEnabled(data);
			break;
		case R.id.panel_screen_control :
			optionButton = settingOther.screenControlButton;
		case R.id.checkbox_screen_control :
			data = !settingOther.settings.isScreenControlEnabled();
			// Only the screen-control option marks the settings as changed. The download animation
			// and sound options do not.
			if (!settingOther.settings.isSettingChanged())
				settingOther.settings.setSettingChanged(true);
			settingOther.settings.setScreenControlEnabled(data);
			break;
		}
		optionButton.setSelected(data);
	}
	final SettingOther settingOther;
}
