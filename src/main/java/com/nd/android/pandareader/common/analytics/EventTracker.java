/*
 * Sends the event number as a decimal string id with an empty description through AnalyticsHelper;
 * it does nothing before the application context is set.
 */
package com.nd.android.pandareader.common.analytics;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AnalyticsHelper;

/**
 * Logs an event of the reader by its number.
 */
public final class EventTracker {

	public static void track(int eventId) {
		if (ApplicationInit.appContext != null) {
			AnalyticsHelper.logEvent(ApplicationInit.appContext, String.valueOf(eventId), "");
		}
	}
}
