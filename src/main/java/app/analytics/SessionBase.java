/*
 * Plain holder for a session's times; no field is derived from another, so callers set start, end
 * and duration separately.
 */
package app.analytics;

/**
 * 一次会话：以开机计时的起点作为会话标识，另记开始和结束的时间点。
 */
public class SessionBase {

	// SystemClock.elapsedRealtime() at the start; it also identifies the session of an event
	private long elapsedStart;

	private long wallStart;

	private long endTime;

	private long startTime;

	private long duration;

	public final long getElapsedStart() {
		return elapsedStart;
	}

	public final void setElapsedStart(long elapsedStart) {
		this.elapsedStart = elapsedStart;
	}

	public final void setWallStart(long wallStart) {
		this.wallStart = wallStart;
	}

	/**
	 * 会话标识（存入 tab_session.session）。
	 */
	public final long getSession() {
		// Same value as getElapsedStart: a session is keyed by its elapsed-realtime start rather
		// than its wall-clock begin, so changing the system clock does not change the key.
		return elapsedStart;
	}

	/**
	 * Returns the wall-clock start from setWallStart, not startTime.
	 */
	public final long getBeginTime() {
		return wallStart;
	}

	public final long getEndTime() {
		return endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getDuration() {
		return duration;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}
}
