/*
 * Loads an EPUB book on a worker thread and tells the activity's handler how it went. The result
 * is stored in the activity's bookData field before the message is sent, so the handler can
 * already read it.
 */
package com.nd.android.pandareader.bookread.epub;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Reads the book off the UI thread; the handler then shows its contents (0) or reports it
 * unreadable (1).
 */
final class EpubLoadThread extends Thread {
	final EpubInfoActivity activity;

	EpubLoadThread(EpubInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			EpubFileHelper book = EpubFileHelper.open(activity.filePath);
			activity.bookData = book == null ? null : book.getBookData();
			// A book that opens but has no chapter list counts as unreadable too.
			activity.handler.sendEmptyMessage(activity.bookData == null || activity.bookData.getChapters() == null ? 1 : 0);
		} catch (Exception e) {
			LogUtils.error(e);
			activity.handler.sendEmptyMessage(1);
		}
	}
}
