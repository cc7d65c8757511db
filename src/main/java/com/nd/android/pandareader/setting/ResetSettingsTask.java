package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.update.SettingsPrefs;
import com.nd.android.pandareader.skin.SkinDrawableManager;

//重置设置
final class ResetSettingsTask implements Runnable {
	ResetSettingsTask(final SettingResetHelper activity){
		owner = activity;
	}
	@Override
	public final void run(){
		AppSettings.getInstance().resetSettings();
		SkinDrawableManager.reset();
		AppSettings.getInstance().setSettingsReset(true);
		// Clears the update bookkeeping: a last-check time of 0, updates disabled, and no
		// notification pending.
		SettingsPrefs.setLastUpdateTime(0L);
		SettingsPrefs.setUpdateEnabled(false);
		SettingsPrefs.setUpdateNotified(false);
		owner.activity.runOnUiThread(new ResetSettingsUiTask(this));
	}
	final SettingResetHelper owner;
}
