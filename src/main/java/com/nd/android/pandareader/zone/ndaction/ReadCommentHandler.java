/*
 * Parses "url,type" for a comment action: it sets the url, copies the url's query into the action
 * and stores comment_type.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;

final class ReadCommentHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		if (TextUtils.isEmpty(itemText))
		{
			return;
		}
		
		String[] params = TextUtils.split(itemText, ",");
		// Any field count other than two leaves the action unchanged. parseQuery reads the raw
		// first field, not the normalized url.
		if (params != null && params.length == 2)
		{
			action.setUrl(UrlUtils.normalize(params[0]));
			// 解析参数。
			NdActionDispatcher.parseQuery(action, params[0]);
			action.put("comment_type", params[1]);
		}
	}
}
