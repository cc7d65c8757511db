/*
 * A lazily created singleton that holds the current main activity weakly, so the activity can
 * still be collected. getActivity then returns null, as it does before any setActivity.
 */
package com.nd.android.pandareader.util.event;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the main activity to which app-wide events are handed.
 */
public final class EventDispatcher {

	private static EventDispatcher instance;

	private WeakReference<Activity> activity;

	public static synchronized EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	public Activity getActivity() {
		return activity != null ? activity.get() : null;
	}
}
