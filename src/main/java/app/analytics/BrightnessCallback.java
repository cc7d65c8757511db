/*
 * Counts stored events and fires once the total reaches the limit.
 */
package app.analytics;

/**
 * 累加方式的上报策略：存储的事件数达到上限时发送。
 */
final class BrightnessCallback extends Trigger {

	private long limit;

	private long count;

	final void setLimit(long limit) {
		this.limit = limit;
	}

	@Override
	final void acquire(long count) {
		this.count += count;
	}

	@Override
	final void release(int count) {
		// Clamped at zero: releasing 60 from 48 leaves 0, not -12.
		this.count = Math.max(0, this.count - count);
	}

	@Override
	final boolean isTriggered() {
		return count >= limit;
	}
}
