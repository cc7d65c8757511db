/*
 * Static hooks that map page life-cycle events onto AnalyticsHelper sessions: resume and page
 * entry start one, and pause stops it.
 */
package com.nd.android.pandareader;

import android.content.Context;

/**
 * Page statistics: a page that comes to the front starts an analytics session, one that leaves
 * stops it.
 */
public final class StatService {

	public static void onResume(Context context) {
		AnalyticsHelper.startSession(context);
	}

	public static void onPause(Context context) {
		AnalyticsHelper.stopSession(context);
	}

	/** A page was entered: its session is under way. */
	public static void onEnterPage(Context context) {
		// Same call as onResume, so both entering and resuming leave a session started.
		AnalyticsHelper.startSession(context);
	}
}
