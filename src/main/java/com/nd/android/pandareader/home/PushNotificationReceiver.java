/*
 * On a broadcast with a non-zero "push_notification_flag" extra, runs a PushMessageTask; a missing
 * extra reads as 0 and is ignored, and any error is dropped.
 */
package com.nd.android.pandareader.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("push_notification_flag", 0);
		if(id == 0)
			return;
		try {
			PushMessageTask task = new PushMessageTask(context);
			task.execute("");
		} catch (Throwable e) {
			
		}
	}

}
