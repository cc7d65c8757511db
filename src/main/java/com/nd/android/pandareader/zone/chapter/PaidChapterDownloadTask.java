/*
 * Works in order: onChaptersReady collects the chapters to fetch from page fromPage to toPage,
 * prepare buys the paid ones in one batch request and drops those not granted, then hasNext and
 * downloadNext walk the list one chapter per call. Results and progress go to the inherited
 * listener.
 */
package com.nd.android.pandareader.zone.chapter;

import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads all remaining chapters: from its minimum index (PurchaseUtil.calcIndex; shouldDownload drops the
 * chapters below it) to the last page, the ones not here yet. The paid ones are bought through the pay service
 * first; those it grants are downloaded with the free ones, a refusal ends the task.
 */
public class PaidChapterDownloadTask extends ChapterPurchaseTask {

	private final int minIndex;
	private int fromPage = 1;
	private int toPage = 1;
	private int currentIndex;
	/**
	 * Maps a chapter id to the value the purchase returned for it, which downloadNext passes to
	 * downloadArchive; empty until a purchase succeeds.
	 */
	private HashMap granted = new HashMap();

	public PaidChapterDownloadTask(String primaryKey, String secondaryKey, int minIndex) {
		super(primaryKey, secondaryKey);
		this.minIndex = minIndex;
	}

	public final int getMinIndex() {
		return minIndex;
	}

	/**
	 * Must be called before onChaptersReady to span more than one page; by default only page 1,
	 * the list passed in, is used.
	 */
	public final void setRange(int fromPage, int toPage) {
		this.fromPage = fromPage;
		this.toPage = toPage;
	}

	@Override
	public void onChaptersReady(Chapter[] chapterList, String backAction) {
		setBaseUrl(backAction);
		chapters = new ArrayList();
		// Example: a range of 2 to 4 uses the given list as page 2 and loads pages 3 and 4 through
		// paymentHelper.
		for (int page = fromPage; page <= toPage; page++) {
			if (page > fromPage) {
				chapterList = paymentHelper.loadCatalog(NovelZone.buildUrl(getBookId(), null, getPrimaryKey(),
						getSecondaryKey(), getBookName(), page), getPrimaryKey(), getSecondaryKey());
			}
			for (int i = 0; chapterList != null && i < chapterList.length; i++) {
				// Chapters already saved locally are skipped, so a rerun fetches only what is
				// missing.
				if (shouldDownload(chapterList[i]) && TextUtils.isEmpty(findSavedFile(chapterList[i]))) {
					chapters.add(chapterList[i]);
				}
			}
		}
	}

	@Override
	public boolean prepare() {
		// When this is empty, no purchase request is made and every collected chapter is kept.
		String xmlData = PurchaseUtil.formatPaidChapters(chapters);
		if (!TextUtils.isEmpty(xmlData)) {
			xmlData = PurchaseUtil.wrapXml(xmlData);
			ResultMessage msg = PurchasedChapterLoader.batchPurchase(UrlBuilder.buildBatchPurchaseUrl(getSource(), xmlData,
					null, getAuthor(), false, isEnabled(), isFinished()), PurchaseUtil.gzipToBytes(xmlData),
					StoragePaths.resolveWritePath("/temp/download.xml"), true);
			// Only result code 5 counts as success; any other code is reported through onFailed
			// and ends the task before anything is downloaded.
			if (msg.getCode() != 5) {
				if (listener != null) {
					listener.onFailed(msg);
				}
				return false;
			}
			granted = msg.getExtras();
			// Walking backwards keeps the indexes of the chapters not yet visited stable while
			// removing; free chapters are always kept.
			for (int i = chapters.size() - 1; i >= 0; i--) {
				Chapter chapter = (Chapter) chapters.get(i);
				if (chapter.isPaid() && !granted.containsKey(chapter.getChapterId())) {
					chapters.remove(i);
				}
			}
		}
		// currentIndex is reset so that downloadNext starts from the first chapter.
		currentIndex = 0;
		if (listener != null) {
			listener.onPrepared(this, isFinished(), getTempPath());
		}
		return true;
	}

	@Override
	public void downloadNext() {
		// Precondition: hasNext is true; the index is advanced as the chapter is taken.
		Chapter chapter = (Chapter) chapters.get(currentIndex++);
		if (chapter.isPaid()) {
			// A paid chapter is downloaded as an archive using the value its purchase granted; a
			// free one goes through downloadChapter.
			downloadArchive(chapter.getChapterId(), chapter.getFileName(), (String) granted.get(chapter.getChapterId()),
					chapter.getIndex());
		} else {
			downloadChapter(chapter);
		}
		if (listener != null) {
			listener.onChapterDownloaded(chapter.getChapterName(), PurchaseUtil.joinKey(chapter.getChapterId(),
					chapter.getFileName()));
			// Uses the advanced index, so with 4 chapters the reports are 25, 50, 75 and 100; the
			// size is at least 1 here because a chapter was just read.
			listener.onProgress(currentIndex * 100 / chapters.size());
		}
	}

	@Override
	public boolean hasNext() {
		// False before onChaptersReady has built the list.
		return chapters != null && currentIndex < chapters.size();
	}
}
