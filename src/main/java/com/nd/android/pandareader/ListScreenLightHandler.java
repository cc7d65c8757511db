/*
 * Reapplies the current power-saving mode to the list activity whenever any message arrives; the
 * message's what and data are ignored, and refreshMode always runs before applyMode.
 */
package com.nd.android.pandareader;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareaderlib.util.LogUtils;

final class ListScreenLightHandler extends Handler {
	final BaseListActivity activity;

	ListScreenLightHandler(BaseListActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void handleMessage(Message message) {		
		LogUtils.info("screenlight");
		SavePower.getInstance().refreshMode();
		SavePower.getInstance().applyMode(activity);
	}
}
