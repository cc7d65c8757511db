/*
 * Handles the "go" action by loading the link's URL into the calling WebView, or showing a
 * wrong-URL toast when the URL is not a network URL.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.URLUtil;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

public class GoNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		String url = ndAction.getUrl();
		if (URLUtil.isNetworkUrl(url)){
			webView.loadUrl(url);
		}
		else {
			ToastUtil.show(R.string.url_wrong);
		}
		return 0;
	}

	@Override
	public final String getActionName() {
		return "go";
	}

}
