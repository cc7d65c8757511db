/*
 * Mirrors the next-chapter worker but goes backwards, reporting only through messageHandler.
 * Online books with siteFlag 1 call loadOnlineChapter with Boolean.FALSE, and message 6 is posted
 * only on a null result. Other books look up neighbouring files and open prevFile when the source
 * is NDZ. Otherwise the index is restored and message 7 carries the first_chapter text as its
 * object.
 */
package com.nd.android.pandareader.bookread.vipimage;

import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader_ssj.R;

/**
 * Opens the previous chapter: online books load it from the book zone (seek tells whether to
 * place the reader at its end), NDZ books open the previous picture file.
 */
final class PrevChapterThread extends Thread {
	final VipImage image;
	private final boolean seek;

	PrevChapterThread(VipImage image, boolean seek) {
		this.image = image;
		this.seek = seek;
	}

	@Override
	public final void run() {
		if (image.isOnlineMode() && image.siteFlag == 1) {
			DownloadResult result = VipImage.loadOnlineChapter(image, Boolean.FALSE, seek);
			if (result == null) {
				image.messageHandler.sendEmptyMessage(6);
			}
			return;
		}
		VipImage.findNeighbourFiles(image);
		if (image.prevFile != null && "NDZ".equals(image.fromSource)) {
			VipImage.openNdzChapter(image, image.prevFile);
			// The viewer finishes right after the NDZ chapter is handed off; this runs on the
			// worker thread.
			image.finish();
		} else {
			// Nothing was opened, so chapterIndex goes back to lastChapterIndex before the message
			// is posted.
			image.chapterIndex = image.lastChapterIndex;
			image.messageHandler.obtainMessage(7, image.getString(R.string.first_chapter)).sendToTarget();
		}
	}
}
