/*
 * Keeps one process-wide counter behind a static instance: init replaces it, and close clears it
 * only while the closing object is still the current one, so an older reader closing late cannot
 * end a newer count. Access to the instance is synchronized on the class, but readCount is read
 * and written without locking.
 */
package com.nd.android.pandareader.zone.novelzone;

/**
 * 阅读计数：从打开一本书（init，如从阅读历史打开）到阅读器关闭（close）之间读过的章节数。
 * 页面加载线程每读完一章加一；没有打开时 getInstance 为 null，计数不记。
 */
public final class NovelZoneHelper {

	private static NovelZoneHelper instance;

	private int readCount;

	private NovelZoneHelper() {
	}

	/** Starts a new count for the book about to be opened; an earlier count is dropped. */
	public static synchronized void init() {
		instance = new NovelZoneHelper();
	}

	/** The running count, or null when no book was opened through init (or it was closed). */
	public static synchronized NovelZoneHelper getInstance() {
		return instance;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	/** The chapters counted so far that nobody has taken yet (the count since init). */
	public int getPendingCount() {
		// Returns the same value as getReadCount.
		return readCount;
	}

	/** Ends the count when the reader closes. */
	public void close() {
		synchronized (NovelZoneHelper.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
