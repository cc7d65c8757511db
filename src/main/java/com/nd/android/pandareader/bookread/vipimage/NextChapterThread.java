/*
 * Runs off the UI thread and reports back only through messageHandler. Online books with siteFlag
 * 1 go through loadOnlineChapter, and message 6 is posted only when it returns null. Other books
 * look up their neighbouring files. The viewer then either opens nextFile as an NDZ chapter and
 * finishes, or puts the chapter index back and posts message 5.
 */
package com.nd.android.pandareader.bookread.vipimage;

import com.nd.android.pandareader.chapterdownload.DownloadResult;

/**
 * Opens the next chapter: online books load it from the book zone (seek tells whether to
 * place the reader at its start), NDZ books open the next picture file.
 */
final class NextChapterThread extends Thread {
	final VipImage image;
	private final boolean seek;

	NextChapterThread(VipImage image, boolean seek) {
		this.image = image;
		this.seek = seek;
	}

	@Override
	public final void run() {
		if (image.isOnlineMode() && image.siteFlag == 1) {
			// Boolean.TRUE asks for the following chapter, and seek is passed on unchanged.
			DownloadResult result = VipImage.loadOnlineChapter(image, Boolean.TRUE, seek);
			if (result == null) {
				image.messageHandler.sendEmptyMessage(6);
			}
			return;
		}
		VipImage.findNeighbourFiles(image);
		if (image.nextFile != null && "NDZ".equals(image.fromSource)) {
			VipImage.openNdzChapter(image, image.nextFile);
			// The viewer finishes right after handing off the NDZ chapter; this call runs on the
			// worker thread.
			image.finish();
		} else {
			// No new chapter was opened, so chapterIndex goes back to lastChapterIndex before the
			// handler is told.
			image.chapterIndex = image.lastChapterIndex;
			image.messageHandler.sendEmptyMessage(5);
		}
	}
}
