/*
 * Adds page navigation details to a cache request flag: the action to take, a target cache entry,
 * and flags for keeping the position or reloading on resume.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.android.pandareader.common.cache.RequestFlag;

public final class PageCommand extends RequestFlag
{

	public boolean reloadOnResume;

	public PageAction action;

	public boolean keepPosition;

	public ViewCacheEntry pageTarget;

	public PageCommand(int requestMode)
	{
		super(requestMode);
	}

	public final String toString()
	{
		return "";
	}
}
