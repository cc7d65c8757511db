/*
 * Dispatches share requests by message code: what 1 starts a bookshop share thread, what 2 starts
 * a send-intent thread, and other codes are ignored. Each message starts a fresh thread.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class ShareMessageHandler extends Handler{

	final TextViewerActivity activity;
	
	ShareMessageHandler( TextViewerActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage( Message msg )
	{
		switch ( msg.what )
		{
		case 1:
			{
				new ShareToBookshopThread( this ).start();
			}
			break;
		case 2:
			{
				new ShareIntentThread( this ).start();
			}
			break;

		default:
			
			break;
		}
		
		super.handleMessage( msg );
	}
}
