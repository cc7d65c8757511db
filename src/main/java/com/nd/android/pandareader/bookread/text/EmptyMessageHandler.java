/*
 * A Handler tied to a split-chapter object; its handleMessage ignores every message it receives.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class EmptyMessageHandler extends Handler {

	final SmartSplitChapter chapter;
	
	EmptyMessageHandler( SmartSplitChapter chapter )
	{
		this.chapter = chapter;
	}

	@Override
	public void handleMessage(Message msg) 
	{
	}
}
