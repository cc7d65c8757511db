/*
 * Cancels the pending repeat-notification alarm and removes the notification with id 1236.
 */
package com.nd.android.pandareader.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.nd.android.pandareader.ApplicationInit;

public final class RepeatNotificationCanceller {
	
	/**
	 * 取消上次未处理的通知。
	 */
    public static void cancelRepeatNotification() {
    	// 取消当前未处理的通知
		Intent intent = new Intent("com.nd.android.pandareader.RepeatNotificationReceiver.RepeatNotification");  
		intent.putExtra("notification_flag", 0);
		PendingIntent sender = PendingIntent
				.getBroadcast(ApplicationInit.appContext, 0, intent, 268435456);

		AlarmManager am = (AlarmManager) ApplicationInit.appContext.getSystemService(Activity.ALARM_SERVICE);
		// The alarm is matched by action and request code 0; the flag extra plays no part in the
		// match.
		am.cancel(sender);
		
		NotificationManager notificationManager = (NotificationManager) ApplicationInit.appContext 
				.getSystemService( Activity.NOTIFICATION_SERVICE);  
		// 1236 is the base that PushMessageTask adds the message id to, so only a message with id
		// 0 is removed.
		notificationManager.cancel(1236);
    }
    
}
