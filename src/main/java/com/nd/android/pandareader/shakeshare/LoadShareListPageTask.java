/*
 * Fetches one page of list type 2, my shared files, on a worker thread. It parses the page with
 * parseUploads into otherShareItems and stores the page count in shareOutPage.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Bundle;

import org.w3c.dom.Document;

import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Loads one page of the files I shared into otherShareItems and tells pageHandler (0 after a
 * refresh or the first page, 1 after a further page). isLoadingShareIn marks a page that arrived.
 * The message carries the upload to go on with: upload_flag 0 and upload_position after a finished
 * upload, upload_flag -1 otherwise.
 */
final class LoadShareListPageTask extends Thread {
	final ShakeShareActivity activity;
	private final boolean isRefresh;
	private final boolean uploadNext;
	private final int uploadPosition;
	private final int page;

	LoadShareListPageTask(ShakeShareActivity activity, boolean isRefresh, boolean uploadNext, int uploadPosition, int page) {
		this.activity = activity;
		this.isRefresh = isRefresh;
		this.uploadNext = uploadNext;
		this.uploadPosition = uploadPosition;
		this.page = page;
	}

	@Override
	public final void run() {
		try {
			Document document = DownloadClient.create(HttpMethod.get).readDocument(
					LoadShareListTask.buildListUrl(page) + "&type=2");
			int pageCount = LoadShareListTask.parsePageCount(document);
			if (pageCount >= 0) {
				// A reload after a finished upload clears the list just like a refresh, so the
				// fetched page replaces the old rows instead of being appended after them.
				if (isRefresh || uploadNext) {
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
				Bundle upload = new Bundle();
				// Example: uploadNext true with position 3 sends message 0 with upload_flag 0 and
				// upload_position 3. A plain next page sends message 1 with flag -1, and the
				// stored position travels either way.
				upload.putInt("upload_flag", uploadNext ? 0 : -1);
				upload.putInt("upload_position", uploadPosition);
				activity.pageHandler.sendMessage(activity.pageHandler.obtainMessage(isRefresh || uploadNext ? 0 : 1, upload));
			}
		}
	}
}
