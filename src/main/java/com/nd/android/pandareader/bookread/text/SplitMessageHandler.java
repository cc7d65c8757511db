/*
 * Relays progress messages to the split-chapter object, reading the percentage from each message's
 * what field.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class SplitMessageHandler extends Handler {

	final SmartSplitChapter chapter;
	
	SplitMessageHandler( SmartSplitChapter chapter )
	{
		this.chapter = chapter;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		SmartSplitChapter.updateProgress( chapter, msg.what );
	}
}
