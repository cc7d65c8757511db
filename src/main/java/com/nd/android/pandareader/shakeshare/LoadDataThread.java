/*
 * Requests page 1 of list type 0 on a worker thread, replaces randomBookList with the parsed books
 * and signals uiHandler with message 0.
 */
package com.nd.android.pandareader.shakeshare;

import org.w3c.dom.Document;

import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * After a shake: loads up to four random books shared nearby into randomBookList and tells
 * uiHandler. isLoadingOther marks books that arrived.
 */
final class LoadDataThread extends Thread {
	final ShakeShareActivity activity;

	LoadDataThread(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			Document document = DownloadClient.create(HttpMethod.get).readDocument(
					LoadShareListTask.buildListUrl(1) + "&type=0");
			if (LoadShareListTask.parsePageCount(document) >= 0) {
				activity.randomBookList.clear();
				LoadShareListTask.parseItems(document, activity.randomBookList);
				// Drops entries from the end until four remain, so a reply of 6 books keeps the
				// first 4 in the order the server sent them.
				while (activity.randomBookList.size() > 4) {
					activity.randomBookList.remove(activity.randomBookList.size() - 1);
				}
				activity.isLoadingOther = true;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			// Sent from finally, so the UI hears back even after a failed request; in that case
			// isLoadingOther is not set.
			if (activity.uiHandler != null) {
				activity.uiHandler.sendEmptyMessage(0);
			}
		}
	}
}
