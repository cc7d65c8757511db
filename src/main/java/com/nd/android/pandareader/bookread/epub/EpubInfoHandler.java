/*
 * Message handler for the EPUB contents screen: on code 0 it rebuilds the page index over the
 * book's chapters, shows the page that holds s_c and reveals the list; any other code reports a
 * format error and closes the screen.
 */
package com.nd.android.pandareader.bookread.epub;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

/**
 * Once the book is read (0): pages of 20 level-one chapters are counted, the page holding the
 * chapter asked for is shown and the list comes into view. An unreadable book (1) is reported and
 * the screen closes.
 */
final class EpubInfoHandler extends Handler {
	final EpubInfoActivity activity;

	EpubInfoHandler(EpubInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 0) {
			ToastUtil.show(R.string.fileFormatError);
			activity.finish();
			return;
		}
		activity.pageStarts.clear();
		activity.totalCount = 0;
		activity.pageNumber = 1;
		int size = activity.bookData.getChapters().size();
		// A new page starts at every 20th level-one chapter. Example: 50 level-one chapters and
		// s_c = 25 give page starts 0, 20 and 40, and page 2 is shown, since two pages have begun
		// by index 25.
		for (int i = 0; i < size; i++) {
			if (((EpubChapterEntry) activity.bookData.getChapters().get(i)).getLevel() <= 1) {
				if (activity.totalCount % 20 == 0) {
					activity.pageStarts.add(Integer.valueOf(i));
				}
				activity.totalCount++;
			}
			if (i <= activity.s_c) {
				activity.pageNumber = Math.max(1, activity.pageStarts.size());
			}
		}
		activity.showPage(activity.pageNumber);
		activity.refreshPage(true);
		activity.setStatus(0);
	}
}
