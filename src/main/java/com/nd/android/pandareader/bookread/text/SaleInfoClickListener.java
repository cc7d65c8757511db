/*
 * On a tap, closes the purchase dialog and clears the waiting state for a chapter loaded by
 * ChapterLoadThread, then buys the chapter if the tapped view is tagged with a SaleInfo.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.netprotocol.NdSaleData.SaleInfo;

final class SaleInfoClickListener implements View.OnClickListener {
	SaleInfoClickListener(ZoneConfigCallback owner,
			DownloadResult loadResult) {
		this.owner = owner;
		this.loadResult = loadResult;
	}

	public final void onClick(View view) {
		if (this.owner.loadThread.activity.waitDialog != null)
			this.owner.loadThread.activity.waitDialog.dismiss();

		this.owner.loadThread.activity.hideWaiting();
		if (this.owner.loadThread.activity.textDraw != null) {
			this.owner.loadThread.activity.textDraw.setWaiting(false);
			this.owner.loadThread.activity.textDraw.postInvalidate();
		}

		Object tag = view.getTag();
		// A view without a SaleInfo tag only closes the dialog and buys nothing; the stored
		// DownloadResult is passed along with the tag.
		if ((tag != null) && ((tag instanceof SaleInfo)))
			this.owner.loadThread.activity.purchaseChapter(
					(SaleInfo) tag, this.loadResult);
	}

	final ZoneConfigCallback owner;
	private final DownloadResult loadResult;
}
