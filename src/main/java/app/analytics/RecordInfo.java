/*
 * Adds count, duration and level to the base record; the event id is not a field of its own but
 * the base name.
 */
package app.analytics;

/**
 * 事件记录：名称即事件id，另有次数、时长（当天毫秒）和网络类型。
 */
public class RecordInfo extends RecordBase {

	private int count;

	private long duration;

	private int level;

	/**
	 * 事件id，即记录的名称。
	 */
	public final String getEventId() {
		// Setting the name changes the event id too.
		return getName();
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final long getDuration() {
		return duration;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}
}
