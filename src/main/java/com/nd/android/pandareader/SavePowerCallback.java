/*
 * Mode change callback that posts an empty message to the activity's slHandler, so the mode work
 * runs on that handler's thread. asBinder returns null.
 */
package com.nd.android.pandareader;

import android.os.IBinder;

import com.nd.android.pandareader.setting.power.SavePower;

final class SavePowerCallback implements com.nd.android.pandareader.setting.settingservice.ModeSetListener {

	final BaseActivity activity;

	SavePowerCallback(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void notifyModeChanged() {
		activity.slHandler.sendEmptyMessage(SavePower.MODE_NORMAL);
	}

	@Override
	public final IBinder asBinder() {
		return null;
	}
}
