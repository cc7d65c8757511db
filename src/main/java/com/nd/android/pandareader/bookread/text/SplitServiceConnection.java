/*
 * Links the reader activity to the split service. On connect it stores the service interface,
 * registers the activity's callback and starts a split; on disconnect it cancels the split and
 * drops the reference.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.pandareaderlib.util.LogUtils;

final class SplitServiceConnection implements ServiceConnection
{
	final TextViewerActivity activity;
	
	SplitServiceConnection( TextViewerActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder service )
	{
		activity.bookLoader = SplitServiceStub.asInterface( service );

		try
		{
			// The client is registered before startSplit so progress from the new pass has
			// somewhere to go.
			activity.bookLoader.setClient( activity.pageCallback );

			activity.bookLoader.startSplit();
		}
		catch( Exception e )
		{
			LogUtils.debug( e );
		}
	}

	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		try
		{
			activity.bookLoader.cancelSplit();
		}
		catch( Exception e )
		{
			LogUtils.debug( e );
		}

		activity.bookLoader = null;
	}
}
