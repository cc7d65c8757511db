/*
 * Holds a chapter of an online book together with the catalog page it was found on and the url to
 * fetch it; all three are set once in the constructor and only read after that.
 */
package com.nd.android.pandareader.data.online;

import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.PageInfo;

/**
 * The online chapter being read: the chapter, its place in the paged catalog and its url.
 */
public final class OnlineChapterData {

	private final PageInfo pageInfo;
	private final Chapter chapter;
	private final String chapterUrl;

	public OnlineChapterData(PageInfo pageInfo, Chapter chapter, String chapterUrl) {
		this.pageInfo = pageInfo;
		this.chapter = chapter;
		this.chapterUrl = chapterUrl;
	}

	public final PageInfo getPageInfo() {
		return pageInfo;
	}

	public final Chapter getChapter() {
		return chapter;
	}

	public final String getChapterUrl() {
		return chapterUrl;
	}
}
