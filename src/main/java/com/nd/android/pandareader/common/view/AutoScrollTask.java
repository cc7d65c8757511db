/*
 * Timer task that posts a PagerTickRunnable to its pager, so each page advance runs on the view's
 * thread.
 */
package com.nd.android.pandareader.common.view;

import java.util.TimerTask;

final class AutoScrollTask extends TimerTask
{
	final TimerPagerLayout pager;
	
	AutoScrollTask(TimerPagerLayout layout)
	{
		pager = layout;
	}

	/** @see TimerTask#run() */
	@Override
	public final void run()
	{
		pager.post(new PagerTickRunnable(this));
	}
}
