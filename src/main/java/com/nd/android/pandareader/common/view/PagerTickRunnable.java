/*
 * Posted by AutoScrollTask, it advances the task's pager by one item.
 */
package com.nd.android.pandareader.common.view;

final class PagerTickRunnable implements Runnable
{
	final AutoScrollTask task;
	
	PagerTickRunnable(AutoScrollTask task)
	{
		this.task = task;
	}

	/** @see Runnable#run() */
	@Override
	public final void run()
	{
		task.pager.nextItem();
	}
}
