package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.chapterdownload.DownloadResult;

/**
 * What a chapter loader hands the reader's message handler: which way it moved (previous or next),
 * the chapter file to open or the download result to read it from, the page step, and the reading
 * flags to carry over.
 */
final class ChapterFileInfo {

	private boolean next;
	private String filePath;
	private DownloadResult downloadResult;
	private String pageStep;
	private boolean autoScroll;
	private int playbook;
	private boolean scrollFlag;

	ChapterFileInfo() {
	}

	final void setPrevious() {
		next = false;
	}

	final void setNext() {
		next = true;
	}

	final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	final void setDownloadResult(DownloadResult downloadResult) {
		this.downloadResult = downloadResult;
	}

	final void setPageStep(String pageStep) {
		this.pageStep = pageStep;
	}

	final void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	final void setPlaybook(int playbook) {
		this.playbook = playbook;
	}

	final void setScrollFlag(boolean scrollFlag) {
		this.scrollFlag = scrollFlag;
	}
}
