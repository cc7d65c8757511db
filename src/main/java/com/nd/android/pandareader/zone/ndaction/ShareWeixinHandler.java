/*
 * Parses exactly three comma fields into the res_type, book_id and url entries, each normalized;
 * any other count sets nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;

final class ShareWeixinHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		String[] params = TextUtils.split(itemText, ",");
		if (params != null && params.length == 3)
		{
			action.put("res_type", UrlUtils.normalize(params[0]));
			action.put("book_id", UrlUtils.normalize(params[1]));
			// The url is stored as a map entry, not through setUrl.
			action.put("url", UrlUtils.normalize(params[2]));
		}
	}
}
