package com.nd.android.pandareader.bookshelf;

import java.io.File;

final class InsertRecordTask implements Runnable {
	private final String path;
	private final long modifiedTime;
	private final File phantomFile;

	InsertRecordTask(final String path, final long modifiedTime, final File phantomFile) {
		super();
		this.path = path;
		this.modifiedTime = modifiedTime;
		this.phantomFile = phantomFile;
	}
	
	/**
	 * Holds the database lock; files the display filter rejects are stored with status NONE
	 * instead of NEW.
	 */
	@Override
	public final void run() {
		synchronized (BookshelfManager2.database) {
		    BookshelfManager2.database.insertRecord(
		    BookshelfManager2.createRecord(path, this.modifiedTime, 
		    BookshelfManager2.getFileFilter().accept(phantomFile)
		    ? BookStatus.NEW : BookStatus.NONE));
		}
	}
}
