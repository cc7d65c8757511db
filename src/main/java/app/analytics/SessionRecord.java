package app.analytics;

/**
 * 定义会话。
 */
public final class SessionRecord extends SessionBase {

	/**
	 * 会话Id。
	 */
	private long sessionId;

	/**
	 * 构造会话。
	 */
	public SessionRecord() {
		// 初始化为-1。
		this.sessionId = -1;
	}

	/**
	 * 取会话Id。
	 * 
	 * @return 返回会话Id。
	 */
	public final long getSessionId() {
		// -1 until set, which is the constructor default.
		return sessionId;
	}

	/**
	 * 设置会话Id。
	 * 
	 * @param s
	 *            传入会话id。
	 */
	public final void setSessionId(long s) {
		this.sessionId = s;
	}

}
