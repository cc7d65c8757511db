/*
 * Handles the registration screen's messages on the thread it was created on (the no-argument
 * Handler constructor uses that thread's looper). Message 1000 closes the screen; any other
 * message gets the default handling.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.os.Handler;
import android.os.Message;

final class RegisterHandler extends Handler
{
	final UserRegisterActivity activity;
	
	RegisterHandler(UserRegisterActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// 返回
		case 1000:
			activity.finish();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
