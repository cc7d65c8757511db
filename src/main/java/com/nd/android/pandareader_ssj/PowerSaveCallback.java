package com.nd.android.pandareader_ssj;

import android.os.IBinder;

import com.nd.android.pandareader_ssj.setting.power.SavePower;
import com.nd.android.pandareader_ssj.setting.settingservice.SettingCallback;

/**
 * Forwards the power-save request to the activity's handler as a message rather than acting
 * directly.
 */
final class PowerSaveCallback implements SettingCallback {

	
	final BaseActivity activity;
	
	PowerSaveCallback(BaseActivity activity) {
		this.activity = activity;
	}
	
	
	public void sendSavePower() {
		activity.slHandler.sendEmptyMessage(SavePower.MSG_SAVE_POWER);
	}
	
	
	/**
	 * Returns null, so this callback is never handed out as a binder.
	 */
	public IBinder asBinder() {
		return null;
	}

}
