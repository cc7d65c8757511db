/*
 * Runs a one-second polling loop for ModeSetService: each message checks whether the app's process
 * is in the foreground and reschedules itself, and the loop stops for good once service.running is
 * false.
 */
package com.nd.android.pandareader.setting.settingservice;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

/**
 * Polls once a second while the service runs; when the app's own process leaves the foreground the
 * client is told, so it can put the device's settings back.
 */
final class DelayedHandler extends Handler {

	final ModeSetService service;

	private boolean foreground = true;

	DelayedHandler(ModeSetService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (!service.running) {
			return;
		}
		boolean nowForeground = isForeground();
		// Notifies only on the step from foreground to not: polls reading true then false send one
		// notice, and later background polls send none until foreground returns.
		if (foreground && !nowForeground && service.modeClient != null) {
			try {
				service.modeClient.notifyModeChanged();
			} catch (RemoteException e) {
				Log.e("ModeSetService", "notify", e);
			}
		}
		foreground = nowForeground;
		sendEmptyMessageDelayed(0, 1000);
	}

	private boolean isForeground() {
		// When the state cannot be read it counts as foreground, so no notice is sent.
		if (service.activityManager == null) {
			return true;
		}
		List processes = service.activityManager.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		String packageName = service.getPackageName();
		for (Object o : processes) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) o;
			if (packageName.equals(info.processName)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// A process list without this package counts as background.
		return false;
	}
}
