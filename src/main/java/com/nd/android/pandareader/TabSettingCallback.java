/*
 * Passes mode-change notifications to the tab activity by posting an empty message, with what set
 * to SavePower.MODE_NORMAL, to its uiHandler, so handling runs on that handler's thread rather
 * than the notifier's.
 */
package com.nd.android.pandareader;

import android.os.IBinder;

import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.setting.settingservice.ModeSetListener;

final class TabSettingCallback implements ModeSetListener {
	final BaseTabActivity activity;

	TabSettingCallback(BaseTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void notifyModeChanged() {
		activity.uiHandler.sendEmptyMessage(SavePower.MODE_NORMAL);
	}
	public IBinder asBinder() {
		return null;
	}
}
