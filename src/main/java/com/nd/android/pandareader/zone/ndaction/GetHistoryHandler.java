/*
 * Stores the normalized item text under history_amount and leaves the url and title untouched.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.common.UrlUtils;

final class GetHistoryHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		action.put("history_amount", UrlUtils.normalize(itemText));
	}
}
