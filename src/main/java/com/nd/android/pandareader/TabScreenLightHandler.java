/*
 * Reapplies the current power-saving mode to the tab activity whenever any message arrives,
 * ignoring its what and data; refreshMode always runs before applyMode.
 */
package com.nd.android.pandareader;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareaderlib.util.LogUtils;

final class TabScreenLightHandler extends Handler {
	final BaseTabActivity activity;

	TabScreenLightHandler(BaseTabActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void handleMessage(Message message) {		
		LogUtils.info("slHandler:screenlight");
		SavePower.getInstance().refreshMode();
		SavePower.getInstance().applyMode(activity);
	}	
}
