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
	    ActivityType activitytype = ActivityStack.getPrevious().getActivityType();
	    return activitytype != null && (activitytype == ActivityType.text_view || activitytype == ActivityType.ndz_chapter || activitytype == ActivityType.text_chapter || activitytype == ActivityType.ro_chapter || activitytype == ActivityType.magazine || activitytype == ActivityType.magazine_online || activitytype == ActivityType.ndbtype1 || activitytype == ActivityType.ndbtype1_online || activitytype == ActivityType.html_viewer || activitytype == ActivityType.comic || activitytype == ActivityType.cartoon_online || activitytype == ActivityType.view_image || activitytype == ActivityType.vip_image || activitytype == ActivityType.vip_book_chapter || activitytype == ActivityType.chm_index2 || activitytype == ActivityType.chm_viewer2 || activitytype == ActivityType.epub_info || activitytype == ActivityType.umd_cartoon_browser || activitytype == ActivityType.image_browser || activitytype == ActivityType.pdf_viewer || activitytype == ActivityType.pdf_info);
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
		ActivityStack.getInstance();
		BaseActivity baseactivity = ActivityStack.getPrevious();
		if (baseactivity != null)
			baseactivity.startActivity(new Intent(baseactivity, EyestrainActivity.class));
	}
	
	/**
	 * start a thread that schedules the timer.
	 */
	public static void startTimer() {
		new Thread(new EyestrainTimerStarter()).start();
	}
	
	/**
	 * cancels the timer.
	 */
	public static void cancelTimer() {
		if (timer != null) {
			timerActive = false;
			timer.cancel();
			timer = null;
		}
		LogUtils.debug("-- clean timer --");
	}
}
