/*
 * Stores the URL-decoded, normalized first comma field as keyword. Later fields are ignored, and
 * empty text sets nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;

import java.net.URLDecoder;

final class SearchBookHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		String[] params = TextUtils.split(itemText, ",");
		if (params == null || params.length <= 0)
		{
			return;
		}		
		action.put("keyword", UrlUtils.normalize(URLDecoder.decode(params[0])));		
	}
}
