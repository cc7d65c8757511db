package com.nd.android.pandareader.shakeshare;

import org.w3c.dom.Document;

import com.nd.android.pandareader.download.DownloadClient2;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Loads one page of the files I shared into otherShareItems and tells pageHandler (0 after a
 * refresh or the first page, 1 after a further page). isLoadingShareIn marks a page that arrived.
 * A type of 0 or more is passed on to the server.
 */
final class LoadShareListPageTask extends Thread {
	final ShakeShareActivity activity;
	private final boolean isRefresh;
	private final boolean isInit;
	private final int type;
	private final int page;

	LoadShareListPageTask(ShakeShareActivity activity, boolean isRefresh, boolean isInit, int type, int page) {
		this.activity = activity;
		this.isRefresh = isRefresh;
		this.isInit = isInit;
		this.type = type;
		this.page = page;
	}

	@Override
	public final void run() {
		try {
			String url = LoadShareListTask.buildListUrl(page) + "&type=2";
			if (type >= 0) {
				url = url + "&filetype=" + type;
			}
			Document document = DownloadClient2.create(HttpMethod.get).readDocument(url);
			int pageCount = LoadShareListTask.parsePageCount(document);
			if (pageCount >= 0) {
				if (isRefresh || isInit) {
					activity.otherShareItems.clear();
				}
				LoadShareListTask.parseUploads(document, activity.otherShareItems);
				activity.shareOutPage = pageCount;
				activity.isLoadingShareIn = true;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (activity.pageHandler != null) {
				activity.pageHandler.sendEmptyMessage(isRefresh || isInit ? 0 : 1);
			}
		}
	}
}
