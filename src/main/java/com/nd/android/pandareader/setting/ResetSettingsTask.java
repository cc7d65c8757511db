/*
 * Resets the stored settings and the skin, sets the reset flag, sets the last update check time to
 * 0 and turns both update options off. Then it posts ResetSettingsUiTask to the UI thread of the
 * owner's activity.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.update.SettingsPrefs;
import com.nd.android.pandareader.skin.SkinDrawableManager;

//重置设置
final class ResetSettingsTask implements Runnable {
	ResetSettingsTask(final ResetConfirmListener activity){
		owner = activity;
	}
	@Override
	public final void run(){
		AppSettings.getInstance().resetSettings();
		SkinDrawableManager.resetSkin();
		AppSettings.getInstance().setSettingsReset(true);
		SettingsPrefs.setLastCheckTime(0L);
		SettingsPrefs.setCheckUpdateAssist(false);
		SettingsPrefs.setCheckUpdateNoHint(false);
		owner.activity.runOnUiThread(new ResetSettingsUiTask(this));
	}
	final ResetConfirmListener owner;
}
