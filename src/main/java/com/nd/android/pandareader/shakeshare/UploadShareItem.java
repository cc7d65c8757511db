/*
 * Immutable row with no setters. All four values are kept as the strings given, obtainCount
 * included, so any numeric use must parse it first.
 */
package com.nd.android.pandareader.shakeshare;

/**
 * A file I shared, as the upload list shows it.
 */
final class UploadShareItem {
	private final String bookName;
	private final String fileType;
	private final String uploadTime;
	private final String obtainCount;

	UploadShareItem(String bookName, String fileType, String uploadTime, String obtainCount) {
		this.bookName = bookName;
		this.fileType = fileType;
		this.uploadTime = uploadTime;
		this.obtainCount = obtainCount;
	}

	public String getBookName() {
		return bookName;
	}

	public String getFileType() {
		return fileType;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public String getObtainCount() {
		return obtainCount;
	}
}
