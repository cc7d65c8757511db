/*
 * Runnable that reads the book info stored for a record's path and, when found, sets the record's
 * title to the book id and pushes it to the shared titles map and database.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.bookread.ndlcache.BookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;

final class LoadBookInfoTask implements Runnable {
	private final BookRecord record;

	LoadBookInfoTask(final BookRecord record) {
		super();
		this.record = record;
	}

	public final void run() {
		BookInfo info = NdlBookCache.readBookInfoFromNdl(record.path);
		// With no info the record, map and database are all left unchanged.
		if (info != null) {
		    record.title = info.getBookId();
		    BookshelfCache.titles.put(record.path, record.title);
		    BookshelfCache.database.updateTitle(record.path, record.title);
	    }
    }
}
