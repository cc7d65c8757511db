/*
 * Receives the failure message that ChapterLoader posts and turns it into a move to the chapter
 * list. It uses the activity the ListenOnlineNdAction holds when the message is handled, not when
 * it was sent.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;

/**
 * A chapter that could not be fetched for listening (message 0, the book in obj, the chapter in
 * arg1): the chapter list of the book opens there, where it can be bought or chosen.
 */
final class LoadHandler extends Handler
{
	final ListenOnlineNdAction action;

	LoadHandler(ListenOnlineNdAction action)
	{
		this.action = action;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// The waiting indicator is hidden for every message, before the message is examined,
		// whenever the activity is a BaseActivity.
		Activity activity = action.getActivity();
		if (activity instanceof BaseActivity)
		{
			((BaseActivity) activity).hideWaiting();
		}
		// If the chapter list is already showing, no new one is started. A message other than 0,
		// or one without a Book, also falls through to the default handling.
		if (msg.what == 0 && msg.obj instanceof Book && !(activity instanceof ROChapterActivity))
		{
			Book book = (Book) msg.obj;
			Intent intent = new Intent(activity, ROChapterActivity.class);
			// arg1 carries the chapter index that ChapterLoader packed into the message.
			intent.putExtra("chapterIndex", msg.arg1);
			intent.putExtra("siteid", book.getSiteId());
			intent.putExtra("bookid", book.getBookId());
			intent.putExtra("bookname", book.getName());
			activity.startActivity(intent);
		}
		else
		{
			super.handleMessage(msg);
		}
	}
}
