/*
 * Sets the action url to the normalized item text; empty or null text leaves the url unchanged.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;

final class ReadFeedbackHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		if (TextUtils.isEmpty(itemText))
		{
			return;
		}
		
		action.setUrl(UrlUtils.normalize(itemText));
	}
}
