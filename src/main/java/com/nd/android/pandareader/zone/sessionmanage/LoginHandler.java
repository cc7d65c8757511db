/*
 * Handler owned by UserLoginActivity that closes the screen on message 1000, which
 * LoginBackClickListener posts after the Back button; other messages go to the base Handler.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LoginHandler extends Handler
{
	final UserLoginActivity activity;
	
	LoginHandler(UserLoginActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1000:
		{
            // With no login user or no SessionInfo, clears the session and returns the caller's
            // flags with RESULT_OK; otherwise the screen finishes without setting a result.
            if ((SessionManager.getLoginUser()==null || !SessionManager.hasSession()))
            {
        		SessionManager.setSession(null, null);
        		
        		Intent data = new Intent();
        		data.putExtra("key_auto_scroll", activity.getIntent().getBooleanExtra("key_auto_scroll", false));
        		data.putExtra("key_auto_playbook", activity.getIntent().getBooleanExtra("key_auto_playbook", false));
        		activity.setResult(Activity.RESULT_OK,data);

            }
        	
			activity.finish();
			
		} break;
		default:
			super.handleMessage(msg);
		}
	}
}
