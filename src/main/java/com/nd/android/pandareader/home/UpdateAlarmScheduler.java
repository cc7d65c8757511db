/*
 * Schedules a repeating "soft_update" broadcast through AlarmManager, first firing one interval
 * from now. The interval comes from DeveloperConfig when set, otherwise four hours.
 */
package com.nd.android.pandareader.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.BaseActivity;

public final class UpdateAlarmScheduler {

	// configured interval, or four hours by default
	public static long getUpdateInterval(){
		// Default: 1000 * 60 * 240 = 14,400,000 ms, which is four hours.
		return DeveloperConfig.getInstance().hasUpdateInterval() ? DeveloperConfig.getInstance().getUpdateInterval()
				: 1000 * 60 * 240 ;
	}
	
	public static void scheduleUpdate(BaseActivity activity, int delay) {
		AlarmManager am = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent("soft_update");
		// The delay argument travels under the "type" extra, not as the alarm's delay.
		intent.putExtra("type", delay);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so scheduling again does not
		// stack a second alarm.
		PendingIntent sender = PendingIntent.getBroadcast(
				activity.getBaseContext(), 
				0, 
				intent, 
				PendingIntent.FLAG_CANCEL_CURRENT
				);

		long interval = getUpdateInterval();
		// RTC_WAKEUP wakes the device; the first alarm is one interval from now and then repeats
		// every interval.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ interval, interval, sender);
	}
}
