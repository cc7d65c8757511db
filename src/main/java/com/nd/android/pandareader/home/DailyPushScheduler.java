/*
 * Clears any pending daily push alarm and the notification it showed, then sets two repeating
 * broadcasts that fire once a day, at 12:00 and at 22:00. The helper turns an hour into today's
 * wall-clock time in milliseconds, which becomes each alarm's first trigger time.
 */
package com.nd.android.pandareader.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.nd.android.pandareader.ApplicationInit;

import java.util.Calendar;

public final class DailyPushScheduler {
	
	/**
	 * 取当天指定时间点的毫秒。
	 * @param hour 0，表示 0 时；1，表示 1 时；……
	 * @return 毫秒。
	 */
    private static long getTodayAtHour(int hour) {
        // Starts from now and zeroes everything below the hour, so getTodayAtHour(12) called at
        // 09:30 gives today at 12:00:00.000, while a call at 23:00 gives a time already past.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }
    
	/**
	 * 重新安排每日推送。
	 */
    public static void rescheduleDailyPush() {
    	// 取消原来的每日推送定时器
		Intent intentCancel = new Intent("com.nd.android.pandareader.PushAppNotificationReceiver.PushAppNotification");  
		intentCancel.putExtra("push_notification_flag", 0);
		PendingIntent senderCancel = PendingIntent
				.getBroadcast(ApplicationInit.appContext, 0, intentCancel, 268435456);

		AlarmManager am = (AlarmManager) ApplicationInit.appContext.getSystemService(Activity.ALARM_SERVICE);
		// Cancelling matches on the intent's action and request code 0, which the 12:00 alarm set
		// below also uses; extras play no part in that match.
		am.cancel(senderCancel);
		
		senderCancel = PendingIntent
	    		.getBroadcast(ApplicationInit.appContext, 0, intentCancel, 268435456); 
		am = (AlarmManager) ApplicationInit.appContext.getSystemService(Activity.ALARM_SERVICE); 
		am.cancel(senderCancel);
		
		NotificationManager notificationManager = (NotificationManager) ApplicationInit.appContext 
				.getSystemService( Activity.NOTIFICATION_SERVICE);  
		// 5555 is the base that PushInfoTask adds the push id to, so this clears that task's
		// notification only for push id 0.
		notificationManager.cancel(5555);
		
    	// 重新设置每日推送定时器（每天 12 点和 22 点各一次）。
		Intent intent = new Intent("com.nd.android.pandareader.PushAppNotificationReceiver.PushAppNotification");  
		intent.putExtra("push_notification_flag", 1);
		PendingIntent sender = PendingIntent
	    		.getBroadcast(ApplicationInit.appContext, 0, intent, 134217728);  
	    	  
	    am = (AlarmManager) ApplicationInit.appContext.getSystemService(Activity.ALARM_SERVICE); 
	    am.setRepeating(AlarmManager.RTC_WAKEUP, 
	    		DailyPushScheduler.getTodayAtHour(12),
	    		AlarmManager.INTERVAL_DAY, sender);  
		// Request code 1 makes a second, separate PendingIntent; reusing 0 would make the 22:00
		// alarm replace the 12:00 one.
		sender = PendingIntent
	    		.getBroadcast(ApplicationInit.appContext, 1, intent, 134217728);  
	    am = (AlarmManager) ApplicationInit.appContext.getSystemService(Activity.ALARM_SERVICE); 
	    am.setRepeating(AlarmManager.RTC_WAKEUP, 
	    		DailyPushScheduler.getTodayAtHour(22),
	    		AlarmManager.INTERVAL_DAY, sender);  
	    
    }
    
}
