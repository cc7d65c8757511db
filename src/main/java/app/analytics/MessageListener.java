package app.analytics;

/**
 * 接收需要记录的信息（如崩溃日志）。
 */
public interface MessageListener {

	/**
	 * 记录传入的信息。
	 */
	public void recordPage(String pageId);
}
