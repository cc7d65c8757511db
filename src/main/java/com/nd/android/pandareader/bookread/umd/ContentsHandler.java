/*
 * On any message, opens the favorites store and reads the saved position of the book named by the
 * activity's "absolutePath" extra. It maps that position to a chapter index and moves the contents
 * list there. The query runs on this handler's looper thread.
 */
package com.nd.android.pandareader.bookread.umd;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Looks up the saved reading position of the book and shows the chapter list at the chapter
 * holding it; the first chapter when nothing was saved.
 */
final class ContentsHandler extends Handler {
	final UMDContents contents;

	ContentsHandler(UMDContents contents) {
		super();
		this.contents = contents;
	}

	@Override
	public final void handleMessage(Message msg) {
		long location = 0;
		FavoriteStore store = null;
		try {
			store = new FavoriteStore();
			store.open();
			FavoriteItem favorite = store.queryItem(contents.getIntent().getStringExtra("absolutePath"));
			if (favorite != null) {
				location = favorite.getLocation();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (store != null) {
				store.close();
			}
		}

		int index = UMDContents.findChapterIndex(location, 0);
		// A negative index from the lookup is clamped to the first chapter.
		contents.seekToChapter(index < 0 ? 0 : index);
	}
}
