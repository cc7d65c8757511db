/*
 * Receives the zone config pulled for a status-1 result of ChapterLoadThread and builds the
 * chapter purchase dialog through DownloadDialogFactory, storing it in the activity's waitDialog.
 * It wires four listeners that all use this object as owner: the auto-pay toggle, the cancel
 * handler that restarts the chapter load, the failure handler, and the sale-item click that buys.
 * onError is empty, so a failed pull shows no dialog and the earlier rollback of chapterIndex
 * stands.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.DownloadDialogFactory;
import com.nd.netprotocol.NdZoneConfigData;

final class ZoneConfigCallback implements PullListener {
	ZoneConfigCallback(ChapterLoadThread loadThread,
			DownloadResult loadResult, boolean autoScroll,
			int playbook, boolean scrollFlag) {
		this.loadThread = loadThread;
		this.loadResult = loadResult;
		this.autoScroll = autoScroll;
		this.playbook = playbook;
		this.scrollFlag = scrollFlag;
	}

	public final void onError(int requestId, int errorCode,
			RequestFlag flag) {
	}

	public final void onPulled(int requestId, Object data,
			RequestFlag flag) {
		NdZoneConfigData configData = (NdZoneConfigData) data;
		ProgressToggleCallback progressToggleCallback = new ProgressToggleCallback(
				this);
		ZoneCompleteCallback zoneCompleteCallback = new ZoneCompleteCallback(
				this, this.autoScroll, this.playbook, this.scrollFlag);
		ZoneFailureCallback zoneFailureCallback = new ZoneFailureCallback(
				this);
		SaleInfoClickListener saleInfoClickListener = new SaleInfoClickListener(
				this, this.loadResult);
		// The temporary hint flag is set to false for each new dialog; the toggle and failure
		// callbacks change it, and the cancel callback copies it into the hidden flag.
		ReaderUtils.setPurchaseHintTmp(false);

		String primevalUrl = null;
		if (this.loadThread.activity.getIntent() != null)
			primevalUrl = this.loadThread.activity.getIntent().getStringExtra(
					"key_primeval_url");

		String url = TextViewerActivity.normalizeUrl(primevalUrl);
		String bookId = this.loadThread.activity.bookId;
		// When the activity has no bookId, one is taken from the intent's primeval URL instead.
		if (TextUtils.isEmpty(bookId)) {
			bookId = TextViewerActivity.extractBookId(url);
		}

		// mediaType becomes 5 or 8 when the lowercased URL contains restype=5 or restype=8,
		// checked in that order, and otherwise stays -1; a null or empty URL keeps -1.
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
				progressToggleCallback, zoneCompleteCallback,
				zoneFailureCallback, saleInfoClickListener,
				this.loadThread.activity.configCache, bookId, mediaType,
				configData.isAutoPandaMulityWML, this.loadResult.getChapter().getChapterName());
	}

	final ChapterLoadThread loadThread;
	private final DownloadResult loadResult;
	private final boolean autoScroll;
	private final int playbook;
	private final boolean scrollFlag;
}
