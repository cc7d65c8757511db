/*
 * Receives the zone config pulled for a status-1 result of NextChapterLoadThread and builds the
 * chapter purchase dialog through DownloadDialogFactory, storing it in the activity's waitDialog.
 * It wires four listeners that all use this object as owner: the auto-pay toggle, the cancel
 * handler that reopens a chapter, the failure handler, and the sale-item click that buys. onError
 * is empty, so a failed pull shows no dialog.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.DownloadDialogFactory;
import com.nd.netprotocol.NdZoneConfigData;

final class NextZoneConfigCallback implements PullListener {
	NextZoneConfigCallback(NextChapterLoadThread loadThread,
			DownloadResult loadResult, boolean autoScroll) {
		this.loadThread = loadThread;
		this.loadResult = loadResult;
		this.autoScroll = autoScroll;
	}

	public final void onError(int requestId, int errorCode,
			RequestFlag flag) {
	}

	public final void onPulled(int requestId, Object data,
			RequestFlag flag) {
		NdZoneConfigData configData = (NdZoneConfigData) data;
		NextProgressToggleCallback nextProgressToggleCallback = new NextProgressToggleCallback(
				this);
		NextZoneCompleteCallback nextZoneCompleteCallback = new NextZoneCompleteCallback(
				this, this.autoScroll);
		NextZoneFailureCallback nextZoneFailureCallback = new NextZoneFailureCallback(
				this);
		NextSaleInfoClickListener nextSaleInfoClickListener = new NextSaleInfoClickListener(
				this, this.loadResult);
		// The temporary hint flag is set to false for each new dialog; the toggle and failure
		// callbacks change it, and the cancel callback copies it into the hidden flag.
		ReaderUtils.setPurchaseHintTmp(false);

		String primevalUrl = null;
		if (this.loadThread.activity.getIntent() != null)
			primevalUrl = this.loadThread.activity.getIntent().getStringExtra(
					"key_primeval_url");

		// When the activity has no bookId, one is taken from the intent's primeval URL instead.
		String url = TextViewerActivity.normalizeUrl(primevalUrl);
		String bookId = this.loadThread.activity.bookId;
		if (TextUtils.isEmpty(bookId)) {
			bookId = TextViewerActivity.extractBookId(url);
		}
		// mediaType becomes 5 or 8 when the lowercased URL contains restype=5 or restype=8,
		// checked in that order, and otherwise stays -1; a URL ending in ResType=8 gives 8.
		int mediaType = -1;
		if ((url != null) && (!url.equals(""))) {
			url = url.toLowerCase();
			if (url.contains("restype=5")) 
				mediaType = 5;
			else if (url.contains("restype=8"))
				mediaType = 8;
		}
		
		// getChapter() of the stored result is dereferenced, so the DownloadResult must carry a
		// chapter.
		this.loadThread.activity.waitDialog = DownloadDialogFactory.create(
				this.loadThread.activity, this.loadResult.getPaymentData(),
				nextProgressToggleCallback, nextZoneCompleteCallback,
				nextZoneFailureCallback, nextSaleInfoClickListener,
				this.loadThread.activity.configCache, bookId, mediaType
		        ,configData.isAutoPandaMulityWML, this.loadResult.getChapter().getChapterName());
	}

	final NextChapterLoadThread loadThread;
	private final DownloadResult loadResult;
	private final boolean autoScroll;
}
