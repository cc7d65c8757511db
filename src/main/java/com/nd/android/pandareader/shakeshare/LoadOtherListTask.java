/*
 * Fetches one page of list type 1 on a worker thread. A refresh clears otherShareFiles before
 * parsing, while a further page appends to it. The reply's page count goes into shareInPage, and
 * OtherOutScrollListener stops paging when it reaches that count.
 */
package com.nd.android.pandareader.shakeshare;

import org.w3c.dom.Document;

import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Loads one page of the books others took from my shares into otherShareFiles and tells
 * otherHandler (0 after a refresh, 1 after a further page). isLoadingRandom marks a page that
 * arrived.
 */
final class LoadOtherListTask extends Thread {
	final ShakeShareActivity activity;
	private final boolean isRefresh;
	private final int page;

	LoadOtherListTask(ShakeShareActivity activity, boolean isRefresh, int page) {
		this.activity = activity;
		this.isRefresh = isRefresh;
		this.page = page;
	}

	@Override
	public final void run() {
		try {
			Document document = DownloadClient.create(HttpMethod.get).readDocument(
					LoadShareListTask.buildListUrl(page) + "&type=1");
			int pageCount = LoadShareListTask.parsePageCount(document);
			if (pageCount >= 0) {
				if (isRefresh) {
					activity.otherShareFiles.clear();
				}
				LoadShareListTask.parseItems(document, activity.otherShareFiles);
				activity.shareInPage = pageCount;
				activity.isLoadingRandom = true;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (activity.otherHandler != null) {
				// Always sent from finally, so the handler hears back even when nothing was
				// parsed; the list and shareInPage then keep their old values.
				activity.otherHandler.sendEmptyMessage(isRefresh ? 0 : 1);
			}
		}
	}
}
