/*
 * Replaces the repeating push-check alarm: it cancels the old one, works out the interval from the
 * stored hours or a developer override, and sets a wake-up alarm that first fires one interval
 * from now and then repeats at that interval.
 */
package com.nd.android.pandareader.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.DeveloperConfig;

public final class PushNotificationScheduler {
	
	/**
	 * 安排消息推送状态检测与推送事件的本地系统事件。
	 */
	public static void schedulePushNotification() {
    	// 取消原来的定时器
		Intent intentCancel = new Intent("com.nd.android.pandareader.PushNotificationReceiver.PushNotification");  
		intentCancel.putExtra("push_notification_flag", 0);
		PendingIntent senderCancel = PendingIntent
				.getBroadcast(ApplicationInit.appContext, 0, intentCancel, 268435456);

		AlarmManager am = (AlarmManager) ApplicationInit.appContext.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(senderCancel);

    	// 获取推送时间间隔
		long timeInterval = ApplicationInit.appContext.getSharedPreferences("setting", Activity.MODE_PRIVATE)
				.getInt("PushTimeInterval", 4) * 60 * 60 * 1000;  
		
		// 配置中指定了时间间隔时使用该间隔
		if (DeveloperConfig.getInstance().isCustomPushInterval()) {
			// The override is used as is, as milliseconds.
			timeInterval = DeveloperConfig.getInstance().getCustomPushInterval();
		}
		
    	// 设置定时器
		Intent intent = new Intent("com.nd.android.pandareader.PushNotificationReceiver.PushNotification");  
		intent.putExtra("push_notification_flag", 1);
		// Cancel and reschedule share the action and request code 0, so the cancel above hits the
		// alarm set here on an earlier run.
		PendingIntent sender = PendingIntent
	    		.getBroadcast(ApplicationInit.appContext, 0, intent, 134217728);  
	    	  
	    am = (AlarmManager) ApplicationInit.appContext.getSystemService(Activity.ALARM_SERVICE); 
	    am.setRepeating(AlarmManager.RTC_WAKEUP, 
	    		System.currentTimeMillis() + timeInterval,
	    		timeInterval, sender);  
	}

}
