/*
 * Parses read or listen item text "url[,title][,guid:X]" into the url, the title and guid_bytes.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;

final class ReadBookHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		String[] params = TextUtils.split(itemText, ",");
		// TextUtils.split returns an empty array for an empty string, so that case returns
		// here before the last branch reads params[0].
		if (params == null || params.length == 0)
		{
			return;
		}
		
		// With three or more fields, the third is stored only if it starts with "guid:" in any
		// case, with its five-character prefix removed: "GUID:abc" stores "abc".
		if (params.length >= 3)
		{
			action.setUrl(UrlUtils.normalize(params[0]));
			action.setTitle(UrlUtils.normalize(params[1]));
			String guid = UrlUtils.normalize(params[2]);
			if (!TextUtils.isEmpty(guid) && guid.toLowerCase().startsWith("guid:"))
				action.put("guid_bytes", guid.substring(5));
		}
		else if (params.length >= 2)
		{
			// With two fields, the second is a guid when it has the prefix and the title
			// otherwise; e.g. "u,Intro" sets the title to "Intro".
			action.setUrl(UrlUtils.normalize(params[0]));
			String oneAndHalf = UrlUtils.normalize(params[1]);
			if (!TextUtils.isEmpty(oneAndHalf) && oneAndHalf.toLowerCase().startsWith("guid:"))
				action.put("guid_bytes", oneAndHalf.substring(5));
			else
				action.setTitle(oneAndHalf);
		}
		else
		{
			// A single field sets only the url.
			action.setUrl(UrlUtils.normalize(params[0]));
		}
	}
}
