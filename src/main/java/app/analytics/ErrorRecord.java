package app.analytics;

/**
 * 定义异常信息。
 */
public final class ErrorRecord extends RecordBase {

	/**
	 * 内部编号。
	 */
	private long errorId;

	/**
	 * 取内部编号。
	 * 
	 * @return 返回内部编号。
	 */
	public final long getErrorId() {
		// Row _id from tab_error; deleteErrors deletes every row with _id up to the last record's
		// value.
		return errorId;
	}

	/**
	 * 设置内部编号。
	 * 
	 * @param id
	 *            传入内部编号。
	 */
	public final void setErrorId(long id) {
		this.errorId = id;
	}

}
