/*
 * Copies the query parameters of the item text into the action through parseQuery; the url itself
 * is not set.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

final class ReadUserMessageHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		if (TextUtils.isEmpty(itemText))
		{
			return;
		}
		
		// 解析参数。
		NdActionDispatcher.parseQuery(action, itemText);
	}
}
