/*
 * Long-click listener on the group's web view; returning true marks every long click as handled,
 * so it goes no further.
 */
package com.nd.android.pandareader.common.view;

import android.view.View;

final class WebGroupLongClickListener implements View.OnLongClickListener
{
	final WebGroup owner;
	
	WebGroupLongClickListener(WebGroup group)
	{
		owner = group;
	}

	/** @see View.OnLongClickListener#onLongClick(View) */
	@Override
	public final boolean onLongClick(View view)
	{
		return true;
	}
}
