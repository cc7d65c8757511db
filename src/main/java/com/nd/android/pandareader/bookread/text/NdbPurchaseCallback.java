/*
 * Built with the direction and page data of the chapter being opened. Once the purchase check
 * answers, the waiting dialog is hidden and the chapter is either loaded or the error is shown.
 * onItemReady does nothing.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.payment.PurchaseCallback;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;

/**
 * Answer of the purchase check for an online NDB chapter: once it is paid (code 0) the chapter is
 * loaded in place; any other answer shows the error.
 */
final class NdbPurchaseCallback implements PurchaseCallback {

	final TextViewerActivity activity;
	private final boolean next;
	private final int pageCount;
	private final int page;
	private final int chapter;

	NdbPurchaseCallback(TextViewerActivity activity, boolean next, int pageCount, int page, int chapter) {
		this.activity = activity;
		this.next = next;
		this.pageCount = pageCount;
		this.page = page;
		this.chapter = chapter;
	}

	@Override
	public final void onResult(ResultMessage result) {
		activity.hideWaiting();
		// A null result counts as a failure and goes to showErrorToast, the same as any nonzero
		// code.
		if (result != null && result.getCode() == 0) {
			// For example, with next false and pageCount 12, page 11 is passed; with next true,
			// the stored page goes through unchanged.
			activity.chapterIndex = chapter;
			// The last page of the chapter is opened at its end when going back.
			TextViewerActivity.loadChapterInPlace(activity, next, next ? page : pageCount - 1, next);
		} else {
			PurchasedChapterLoader.showErrorToast(result);
		}
	}

	@Override
	public final void onItemReady(String url, String fileName, int type) {
	}
}
