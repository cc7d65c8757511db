/*
 * Static state and entry points for the eye strain reminder. startTimer runs EyestrainTimerStarter
 * on a new thread. The starter schedules a one-shot Timer when the chosen interval is not -1 and
 * the previous activity on the stack is a reading screen. When that timer fires,
 * EyestrainTimerTask posts message 0 to uiHandler and calls cancelTimer, which clears timer and
 * timerActive. The starter thread, the timer thread and callers of cancelTimer all read and write
 * those two static fields.
 */
package com.nd.android.pandareader.bookread;

import android.content.Intent;
import android.os.Handler;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.Timer;

public final class EyestrainManager
{
	
	// 护眼模式提醒间隔
	// Indexed by the eye strain setting, in the order of options_cumulate_time (off, 30 min, 1 h,
	// 1.5 h, 2 h) and options_cumulate_time_test (off, 1, 2, 3, 5 min); -1 means off.
	public static final long[] longIntervals = {-1L, 1800000L, 3600000L, 5400000L, 7200000L};
	public static final long[] shortIntervals = {-1L, 60000L, 120000L, 180000L, 300000L};

	/**
	 * Receives the empty message 0 from EyestrainTimerTask when the reminder is due.
	 */
	public static Handler uiHandler = new EyestrainHandler();
	
	/**
	 * 正在运行的定时器
	 */
	static Timer timer = null;

	private static boolean armed;
	
	/**
	 * 护眼模式定时器是否运行
	 */
	public static boolean timerActive = false;
	
	protected static boolean forced = false;


	/**
	 * Returns the delay in ms for a setting index, from one of the two tables as DeveloperConfig
	 * selects. For example, index 2 in longIntervals gives 3600000, which is one hour. The value
	 * -1 means off, and an index outside 0..4 throws ArrayIndexOutOfBoundsException.
	 */
	public static long getInterval(int index)
	{
		return (DeveloperConfig.getInstance().useLongIntervals()? shortIntervals : longIntervals)[index];
	}

	public static boolean isArmed()
	{
		return armed;
	}

	public static boolean isForced()
	{
		return forced;
	}

	public static boolean isReadingPage()
	{
	    ActivityStack.getInstance();
	    // The activity from getPrevious is tested, not the top one. A null activity, or a type not
	    // in this list, yields false.
	    BaseActivity baseActivity = ActivityStack.getPrevious();
	    ActivityType activityType = baseActivity != null ? baseActivity.getActivityType() : null;
	    return activityType != null && (activityType == ActivityType.text_view || activityType == ActivityType.ndz_chapter || activityType == ActivityType.text_chapter || activityType == ActivityType.ro_chapter || activityType == ActivityType.magazine || activityType == ActivityType.magazine_online || activityType == ActivityType.ndbtype1 || activityType == ActivityType.ndbtype1_online || activityType == ActivityType.html_viewer || activityType == ActivityType.comic || activityType == ActivityType.cartoon_online || activityType == ActivityType.view_image || activityType == ActivityType.vip_image || activityType == ActivityType.vip_book_chapter || activityType == ActivityType.chm_index2 || activityType == ActivityType.chm_viewer2 || activityType == ActivityType.epub_info || activityType == ActivityType.umd_cartoon_browser || activityType == ActivityType.image_browser || activityType == ActivityType.pdf_viewer || activityType == ActivityType.pdf_info);
	}

	public static void setArmed(boolean flag)
	{
		armed = flag;
	}
	public static void setForced(boolean flag) {
		forced = flag;
	}

	/**
	 * start the eye strain activity.
	 */
	public static void startEyestrain()
	{
		// Launches from the previous activity on the stack. When there is no such activity,
		// nothing starts.
		ActivityStack.getInstance();
		BaseActivity baseActivity = ActivityStack.getPrevious();
		if (baseActivity != null)
			baseActivity.startActivity(new Intent(baseActivity, EyestrainActivity.class));
	}
	
	/**
	 * start a thread that schedules the timer.
	 */
	public static void startTimer() {
		// Scheduling runs on a new thread, which reads the settings and the activity stack there
		// instead of on the caller's thread.
		new Thread(new EyestrainTimerStarter()).start();
	}
	
	/**
	 * cancels the timer.
	 */
	public static void cancelTimer() {
		// timerActive is cleared before cancel, so a task that has not yet made its check sees
		// false and does not post. With no timer, the flag is left unchanged and only the log line
		// runs.
		if (timer != null) {
			timerActive = false;
			timer.cancel();
			timer = null;
		}
		LogUtils.debug("-- clean timer --");
	}
}
