/*
 * Wall-clock timer: the start is taken at construction or at restart, and a session lasts
 * getEndTime minus getStartTime.
 */
package com.nd.android.pandareader;

/**
 * Times a reading session: from its start until now, in milliseconds since the epoch.
 */
public final class ReadTimer {

	private long startTime = System.currentTimeMillis();

	/** Starts timing anew. */
	public void restart() {
		startTime = System.currentTimeMillis();
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Not stored: each call reads the clock anew.
	 */
	public long getEndTime() {
		return System.currentTimeMillis();
	}
}
