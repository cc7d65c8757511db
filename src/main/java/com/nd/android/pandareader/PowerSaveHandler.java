/*
 * Handler that, for any message, recomputes the power saving mode and applies it to the owning
 * activity; the message content is ignored.
 */
package com.nd.android.pandareader;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.setting.power.SavePower;

final class PowerSaveHandler extends Handler {

	final BaseActivity activity;

	PowerSaveHandler(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		SavePower.getInstance().refreshMode();
		SavePower.getInstance().applyMode(activity);
	}
}
