/*
 * Releases the ActionRepeatController singleton after a quiet period. It sleeps for idleTimeout,
 * sleeps again whenever that value has grown in the meantime, and otherwise clears the instance
 * and ends.
 */
package com.nd.android.pandareader.util;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 自动释放线程
 */
final class DestroyThread extends Thread
{
	final ActionRepeatController controller;

	DestroyThread( ActionRepeatController controller )
	{
		this.controller = controller;
	}

	@Override
	public final void run()
	{
		if ( ActionRepeatController.instance == null ) return;
		LogUtils.debug( "startDestoryThread begin" );
		long timeout = -1;
		while ( true )
		{
			synchronized ( ActionRepeatController.lock )
			{
				// With idleTimeout at 1000 and no calls during the first sleep, the second pass
				// finds 1000 not greater than 1000 and releases. A single tick to 1001 buys
				// another full 1001 ms sleep, not just the 1 ms difference.
				if ( timeout == -1 )
					timeout = ActionRepeatController.instance.idleTimeout;
				else if ( ActionRepeatController.instance.idleTimeout > timeout )
					timeout = ActionRepeatController.instance.idleTimeout;
				else
				{
					LogUtils.debug( "ViewActionRepeatControllor INSTANCE release !" );
					timeout = 0;
					ActionRepeatController.instance = null;
				}
				if ( timeout <= 0 ) break;
			}
			try
			{
				Thread.sleep( timeout );
			} catch ( InterruptedException e )
			{
				LogUtils.error( e );
			}
		}
		LogUtils.debug( "startDestoryThread end" );
	}
}
