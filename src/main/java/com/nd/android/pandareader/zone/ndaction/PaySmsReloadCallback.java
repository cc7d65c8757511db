/*
 * Refreshes the web view once a payment command reports back. It loads the action's url when that
 * url is http or https, and otherwise reloads the current page.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.nd.android.pandareader.common.CallbackBundleReceiver;

final class PaySmsReloadCallback implements CallbackBundleReceiver
{
	final PaySmsSendNdAction action;
	private final NdActionLink params;
	private final WebView view;
	
	PaySmsReloadCallback(PaySmsSendNdAction action, NdActionLink params, WebView view)
	{
		this.action = action;
		this.params = params;
		this.view = view;
	}
	
	@Override
	public final Object onCommandResult(Bundle extra)
	{
		// A null or non-network url takes the reload() branch; a null view skips both.
		String url = params.getUrl();
		if (view != null)
		{
			if (URLUtil.isNetworkUrl(url))
			{
				view.loadUrl(url);
			}
			else
			{
				view.reload();
			}
		}
		// Gives the caller no result object.
		return null;
	}
}
