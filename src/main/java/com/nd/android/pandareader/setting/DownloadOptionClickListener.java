/*
 * Flips one of three stored on/off options (download animation, download sound, screen control)
 * and shows the new value as a button's selected state. A click on a panel row sets the row's
 * button as the view to update, then falls through into the checkbox case. So the row and its
 * button change the same setting.
 */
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
		// Stays false when the id matches no case, so such a view is set unselected.
		boolean data = false;
		View optionButton = v;
		switch (v.getId()){
		case R.id.panel_download_animation :
			optionButton = settingOther.downloadAnimationButton;
		case R.id.checkbox_download_animation :
			data = !settingOther.mSettings.isDownloadAnimationEnabled();
			settingOther.mSettings.setDownloadAnimationEnabled(data);
			break;
		case R.id.panel_download_sound :
			optionButton = settingOther.downloadSoundButton;
		case R.id.checkbox_download_sound :
			data = !settingOther.mSettings.isDownloadSoundEnabled();
			settingOther.mSettings.setDownloadSoundEnabled(data);
			break;
		case R.id.panel_screen_control :
			optionButton = settingOther.screenControlButton;
		case R.id.checkbox_screen_control :
			data = !settingOther.mSettings.isScreenControlEnabled();
			// Only screen control marks the settings as changed, and it does so before storing the
			// new value.
			if (!settingOther.mSettings.isSettingChanged())
				settingOther.mSettings.setSettingChanged(true);
			settingOther.mSettings.setScreenControlEnabled(data);
			break;
		}
		optionButton.setSelected(data);
	}
	final SettingOther settingOther;
}
