/*
 * Bound service that hands out a ModeSetBinder, whose calls set the running flag and the
 * registered client held here. The first bind while not running fetches the ActivityManager, sets
 * running and posts message 0 to delayedHandler after 500 ms. onDestroy clears running.
 */
package com.nd.android.pandareader.setting.settingservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class ModeSetService extends Service {

	ModeSetListener modeClient = null;

	ActivityManager activityManager = null;

	boolean running = false;

	private int state = 0;

	SettingServiceStub binder = new ModeSetBinder(this);

	private Handler messageHandler = new MessageHandler(this);

	private Handler delayedHandler = new DelayedHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("ModeSetService", "start");
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		}
		// The running check keeps repeated binds from queueing more delayed messages.
		if (!running) {
			running = true;
			delayedHandler.sendEmptyMessageDelayed(0, 500);
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("onUnbind", "onUnbind");
		// Returning true asks the system to call onRebind on later binds instead of onBind.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("rebind", "rebind");
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public void onDestroy() {
		Log.i("ModeSetService", "destroy");
		running = false;
	}
}
