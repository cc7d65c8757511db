/*
 * Sets the normalized item text as the url, then copies its query parameters into the action
 * through parseQuery.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;

final class ReadByteHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		// Empty or null text leaves the action unchanged.
		if (TextUtils.isEmpty(itemText))
		{
			return;
		}
		action.setUrl(UrlUtils.normalize(itemText));
		
		// 解析参数。
		NdActionDispatcher.parseQuery(action, itemText);
	}
}
