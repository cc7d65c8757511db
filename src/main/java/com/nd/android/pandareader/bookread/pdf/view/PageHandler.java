/*
 * Runs on the thread that owns its looper and maps the reader view's tap codes to menu and page
 * moves on PdfViewActivity.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.os.Handler;
import android.os.Message;

/**
 * Acts on the taps the reader view posts: 3120 middle (menu on or off), 3121 left (previous
 * page), 3122 right (next page), 3123 show the menu again, 3124 hide the menu.
 */
final class PageHandler extends Handler {
	final PdfViewActivity activity;

	PageHandler(PdfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Each tap ends any pending double tap.
		activity.pendingOffset = 0;
		switch (msg.what) {
		case 3120:
			if (activity.menuVisible) {
				activity.hideMenu();
			} else {
				activity.showMenu();
			}
			break;
		case 3121:
			// Neighbouring pages are computed from getCurrentPage, not sectionIndex, so moves
			// follow what is on screen.
			moveTo(activity.getCurrentPage() - 1);
			break;
		case 3122:
			moveTo(activity.getCurrentPage() + 1);
			break;
		case 3123:
			activity.showMenu();
			break;
		case 3124:
			activity.hideMenu();
			break;
		}
	}

	/**
	 * Pages outside 0 to pageCount-1 are ignored: with 10 pages, a right tap on page 9 asks for 10
	 * and nothing happens.
	 */
	private void moveTo(int page) {
		if (activity.readerView != null && page >= 0 && page < activity.pageCount) {
			activity.sectionIndex = page;
			activity.readerView.setDisplayedViewIndex(page);
			activity.updatePageIndicator(page);
		}
	}
}
