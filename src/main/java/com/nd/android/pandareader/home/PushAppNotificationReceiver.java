/*
 * On a broadcast with a non-zero "push_notification_flag" extra, runs a PushInfoTask; a missing
 * extra reads as 0 and is ignored, and any error is logged.
 */
package com.nd.android.pandareader.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareaderlib.util.LogUtils;

public class PushAppNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("push_notification_flag", 0);
		if(id == 0)
			return;
		try {
			PushInfoTask task = new PushInfoTask(context);
			task.execute("");
		} catch (Throwable e) {
			LogUtils.logError(e);
		}
	}
}
