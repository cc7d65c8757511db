/*
 * Subclasses decide when to fire; acquire and release do nothing unless overridden, and the
 * enabled flag is kept apart from isTriggered.
 */
package app.analytics;

/**
 * 上报策略：何时把存储的事件发送出去。
 * <p>
 * While disabled (an upload is running) new events wait in the pending list.
 */
abstract class Trigger {

	private boolean enabled = true;

	/**
	 * 新存入 count 个事件。
	 */
	void acquire(long count) {
	}

	/**
	 * 已删除 count 个发送完的事件。
	 */
	void release(int count) {
	}

	/**
	 * 是否应当发送。
	 */
	abstract boolean isTriggered();

	final void enable() {
		enabled = true;
	}

	final void disable() {
		enabled = false;
	}

	final boolean isEnabled() {
		return enabled;
	}
}
