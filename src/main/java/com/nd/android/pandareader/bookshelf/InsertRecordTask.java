/*
 * Runnable that inserts a bookshelf record for a path with the given modification time.
 */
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
	
	@Override
	public final void run() {
		// Locking the shared database serialises this insert with other code that synchronises on
		// the same object.
		synchronized (BookshelfCache.database) {
		    BookshelfCache.database.insertRecord(
		    BookshelfCache.createRecord(path, this.modifiedTime, 
		    BookshelfCache.getFileFilter().accept(phantomFile)
		    ? BookStatus.NEW : BookStatus.NONE));
		}
	}
}
