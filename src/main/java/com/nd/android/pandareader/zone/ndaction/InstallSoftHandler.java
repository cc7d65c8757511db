/*
 * Parses "name,url" for a software install action into software_name and software_url.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.util.file.FileNameUtil;

import java.net.URLDecoder;

final class InstallSoftHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		String[] params = TextUtils.split(itemText, ",");
		// Only exactly two fields are accepted; any other count leaves the action unchanged. The
		// name is URL-decoded and sanitized, while the url is only normalized.
		if (params != null && params.length == 2)
		{
			action.put("software_name", FileNameUtil.sanitize(UrlUtils.normalize(URLDecoder.decode(params[0]))));
			action.put("software_url", UrlUtils.normalize(params[1]));
		}
	}
}
