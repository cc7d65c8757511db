/*
 * Runs on the looper of the thread that built it and reads the activity from the
 * ListenOnlineNdAction anew on each message.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;

/**
 * Opens a fetched chapter (the Intent in obj): message 2 starts it, closing a text viewer that
 * asked for it; message 3 hands it back to the chapter list as its result.
 */
final class ChapterHandler extends Handler
{
	final ListenOnlineNdAction action;

	ChapterHandler(ListenOnlineNdAction action)
	{
		this.action = action;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		Activity activity = action.getActivity();
		// The waiting indicator is hidden for every message, unhandled ones included, but only
		// when the activity is a BaseActivity.
		if (activity instanceof BaseActivity)
		{
			((BaseActivity) activity).hideWaiting();
		}
		switch (msg.what)
		{
			case 2:
				activity.startActivity((Intent) msg.obj);
				// Only a text viewer closes after launching, so the chapter replaces it; any other
				// activity stays beneath it.
				if (activity instanceof TextViewerActivity)
				{
					activity.finish();
				}
				break;
			case 3:
				// The Intent becomes the RESULT_OK result delivered to the activity's caller, and
				// then the activity finishes.
				activity.setResult(Activity.RESULT_OK, (Intent) msg.obj);
				activity.finish();
				break;
			default:
				// Any other what goes to the default Handler method, which does nothing.
				super.handleMessage(msg);
				break;
		}
	}
}
