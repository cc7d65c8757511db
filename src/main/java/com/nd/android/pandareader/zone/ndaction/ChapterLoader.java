package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareaderlib.bookmark.model.BookmarkData;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Fetches a chapter of an online book to listen to. A downloaded chapter goes to the chapter
 * handler to be opened (message 3 inside the chapter list, 2 elsewhere); any other outcome goes to
 * the load handler (message 0), which opens the chapter list.
 */
final class ChapterLoader extends Thread
{
	final ListenOnlineNdAction action;
	private final Book book;
	private final int chapterIndex;
	private final NdActionLink ndAction;
	private final BookmarkData fileInfo;

	ChapterLoader(ListenOnlineNdAction action, Book book, int chapterIndex, NdActionLink ndAction, BookmarkData fileInfo)
	{
		this.action = action;
		this.book = book;
		this.chapterIndex = chapterIndex;
		this.ndAction = ndAction;
		this.fileInfo = fileInfo;
	}

	@Override
	public final void run()
	{
		Activity activity = action.getActivity();
		DownloadResult result = null;
		try
		{
			// as NovelZone's other callers pass them: the site third, the book's name fourth
			NovelZone zone = NovelZone.create(book.getBookId(), null, book.getSiteId(), book.getName());
			result = zone.loadChapterPage(activity, chapterIndex, true, false, true);
		}
		catch (Exception e)
		{
			LogUtils.error(e);
		}
		if (result != null && result.getStatus() == 6 && result.getLocalPath() != null)
		{
			Intent data = new Intent(activity, TextViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("absolutePath", result.getLocalPath());
			bundle.putString("key_primeval_url", ndAction.toString());
			bundle.putString("from", "online");
			if (fileInfo != null)
			{
				bundle.putLong("location", fileInfo.getLocation());
				bundle.putInt("sectOffset", fileInfo.getSectOffset());
				bundle.putInt("actualOffset", fileInfo.getActualOffset());
			}
			if (action.autoScroll)
			{
				bundle.putBoolean("key_auto_scroll", false);
				bundle.putInt("key_auto_playbook_from_bookshop", 1);
			}
			data.putExtra("bookID", book.getBookId());
			data.putExtra("chapterIndex", chapterIndex);
			data.putExtras(bundle);
			action.loadDone = true;
			action.chapterHandler.sendMessage(action.chapterHandler.obtainMessage(
					activity instanceof ROChapterActivity ? 3 : 2, data));
		}
		else
		{
			action.loadHandler.sendMessage(action.loadHandler.obtainMessage(0, chapterIndex, 0, book));
		}
	}
}
