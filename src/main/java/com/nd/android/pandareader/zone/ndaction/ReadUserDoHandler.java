/*
 * Parses "url[,type]" for a user action. The decoded url is stored as readuserdo_url and the raw
 * url's query is copied into the action. readuserdo_type comes from the second field or, without
 * one, from an acttype parameter in the url.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;

import java.net.URLDecoder;

final class ReadUserDoHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		String[] params = TextUtils.split(itemText, ",");
		if (params == null || params.length <= 0)
		{
			return;
		}		
		// The stored url is decoded, but parseQuery is given the undecoded field.
		action.put("readuserdo_url", UrlUtils.normalize(URLDecoder.decode(params[0])));
		NdActionDispatcher.parseQuery(action, params[0]);
		if (params.length >= 2)
		{
			action.put("readuserdo_type", UrlUtils.normalize(params[1]));
		}
		else
		{
			// Without a type field, the decoded url is split on '&' and scanned for the first
			// piece that starts with acttype: "x?a=1&acttype=5" gives type "5". A matching piece
			// with no '=' value ends the scan without setting a type.
			final String userDoUrl = action.get("readuserdo_url");
			if (!TextUtils.isEmpty(userDoUrl))
			{
				final String[] divs = TextUtils.split(userDoUrl, "&");
				if ( (divs != null)  && (divs.length > 0) )
				{
					for (String divStr : divs)
					{
						if (!TextUtils.isEmpty(divStr) && divStr.startsWith("acttype"))
						{
							String[] paras = TextUtils.split(divStr, "=");
							if ( (paras != null)  && (paras.length >= 2) )
							{
								action.put("readuserdo_type", paras[1]);
							}
							break;
						}
					}
				}
			}
		}
	}
}
