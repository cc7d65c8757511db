/*
 * Passes a mode-change notice from the settings service to an activity, by posting an empty
 * message with the normal power-mode code to that activity's handler.
 */
package com.nd.android.pandareader_ssj;

import android.os.IBinder;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.setting.settingservice.ModeSetListener;

final class PowerSaveCallback implements ModeSetListener {

	
	final BaseActivity activity;
	
	PowerSaveCallback(BaseActivity activity) {
		this.activity = activity;
	}
	
	
	public void notifyModeChanged() {
		activity.slHandler.sendEmptyMessage(SavePower.MODE_NORMAL);
	}
	
	
	/**
	 * No binder stands behind this listener, so callers get null.
	 */
	public IBinder asBinder() {
		return null;
	}

}
