package app.analytics;

/**
 * 定义事件。
 */
public final class EventRecord extends RecordInfo {

	/**
	 * 数据库中的事件序号。
	 */
	private long recordId;

	/**
	 * 统计周期。
	 */
	private EventStatType statisticsCycle;

	/**
	 * 取数据库中的事件id。
	 * 
	 * @return 返回数据库事件Id。
	 */
	public final long getRecordId() {
		// Database _id of the row; deleteEvents uses it as an inclusive upper bound.
		return recordId;
	}

	/**
	 * 设置数据库中的事件id。
	 * 
	 * @param id
	 *            传入数据库中的事件id。
	 */
	public final void setRecordId(long id) {
		// 数据库id序号。
		this.recordId = id;
	}

	/**
	 * 设置统计周期。
	 * 
	 * @param s
	 *            传入统计周期。
	 */
	public final void setCountMode(EventStatType s) {
		// Not stored in tab_event; readEvents never sets it, so read records leave it null.
		this.statisticsCycle = s;
	}

	/**
	 * 取统计周期。
	 * 
	 * @return 返回统计周期。
	 */
	public final EventStatType getCountMode() {
		return statisticsCycle;
	}

}
