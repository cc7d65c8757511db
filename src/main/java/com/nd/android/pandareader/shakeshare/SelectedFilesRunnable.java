/*
 * Reads selectedFilePaths only after buildSelectedBookList has filled it and returned the count.
 * The same count also goes into the share URL, so the body and the URL describe the same number of
 * files.
 */
package com.nd.android.pandareader.shakeshare;

import org.w3c.dom.Document;

import com.nd.android.pandareader.backup.CloudSync;
import com.nd.android.pandareader.download.DownloadClient;

/**
 * Runs behind the waiting view: asks the server to share the selected files (their md5 values,
 * comma separated, are the request body) and hands its reply to fileHandler.
 */
final class SelectedFilesRunnable implements Runnable {
	final ShakeShareActivity activity;

	SelectedFilesRunnable(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		int count = ShakeShareActivity.buildSelectedBookList(activity);
		StringBuilder md5s = new StringBuilder();
		// Three files give "a,b,c" with no trailing comma. A count of 0 gives an empty body.
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				md5s.append(',');
			}
			md5s.append(CloudSync.getBookMd5(activity.selectedFilePaths.get(i)));
		}
		DownloadClient client = DownloadClient.getInstance();
		client.setResponseBody(md5s.toString().getBytes());
		Document document = client.readDocument(ShakeShareActivity.buildShareUrl(count));
		if (activity.fileHandler != null) {
			// The reply goes out as message 0 with the Document as its object. When fileHandler is
			// null, nothing is sent.
			activity.fileHandler.sendMessage(activity.fileHandler.obtainMessage(0, document));
		}
	}
}
