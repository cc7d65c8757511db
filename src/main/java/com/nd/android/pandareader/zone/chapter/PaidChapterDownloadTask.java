package com.nd.android.pandareader.zone.chapter;

/**
 * A chapter task for paid chapters; shouldDownload drops the chapters whose page-based index
 * (PurchaseUtil.calcIndex) lies below its minimum index.
 */
public abstract class PaidChapterDownloadTask extends ChapterAdvancer {

	private final int minIndex;

	public PaidChapterDownloadTask(String primaryKey, String secondaryKey, int minIndex) {
		super(primaryKey, secondaryKey);
		this.minIndex = minIndex;
	}

	public final int getMinIndex() {
		return minIndex;
	}
}
