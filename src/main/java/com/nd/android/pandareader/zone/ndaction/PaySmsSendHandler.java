/*
 * Parses "phone,content[,url]" for an SMS payment into the phone and conent entries, plus an
 * optional url.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;

final class PaySmsSendHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		String[] params = TextUtils.split(itemText, ",");
		// Only two or three fields are accepted; other counts set nothing. The third field becomes
		// the url without normalizing.
		if (params != null && params.length >= 2 && params.length <= 3)
		{
			action.put("phone", UrlUtils.normalize(params[0]));
			action.put("conent", UrlUtils.normalize(params[1]));
			if (params.length == 3)
				action.setUrl(params[2]);
		}
	}
}
