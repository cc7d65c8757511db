/*
 * Builds and launches a plain-text send intent with the app name as subject and the book name as
 * text, off the UI thread.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class ShareIntentThread extends Thread {
	final ShareMessageHandler handler;
	
	ShareIntentThread( ShareMessageHandler handler ) {
		this.handler = handler;
	}

	@Override
	public void run()
	{
		super.run();
		Intent intent = new Intent( Intent.ACTION_SEND );
		
		// The two package names are checked in order. If neither app is installed, no package is
		// set and the system resolves the intent among all apps that accept ACTION_SEND.
		if ( ReaderUtils.isAppInstalled( (Context) handler.activity, "com.sina.weibo" ) )
		{
			intent.setPackage( "com.sina.weibo" );
		}
		else if ( ReaderUtils.isAppInstalled( (Context) handler.activity, "com.sina.mfweibo" ) )
		{
			intent.setPackage( "com.sina.mfweibo" );
		}
		
		intent.setType( "text/plain" );
		intent.putExtra( Intent.EXTRA_SUBJECT, handler.activity.getString( R.string.app_name ) );
		intent.putExtra( Intent.EXTRA_TEXT, handler.activity.bookName );
		handler.activity.startActivity( intent );
	}
}
