/*
 * Fires once the wall-clock time since the last send reaches the interval, both in milliseconds.
 */
package app.analytics;

/**
 * 按固定间隔的上报策略：距上次发送超过间隔时发送。
 */
final class EntryActionListener extends Trigger {

	// 上次发送的时间点
	private final long startTime;

	private long interval;

	EntryActionListener(long lastPostTime) {
		this.startTime = lastPostTime;
	}

	final long getStartTime() {
		return startTime;
	}

	final void setInterval(long interval) {
		this.interval = interval;
	}

	final long getInterval() {
		return interval;
	}

	@Override
	final boolean isTriggered() {
		// With lastPostTime 1,000,000 and interval 600,000 this fires from 1,600,000 on; before
		// setInterval the interval is 0, so it always fires.
		return System.currentTimeMillis() - startTime >= interval;
	}
}
