/*
 * Handles the "back" action: the page goes back in its history when it can, and otherwise the
 * activity is finished unless ReaderUtils excludes it.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.util.ReaderUtils;

public class BackNdAction extends NdAction {

	@Override
	public final int execute(WebView webView, NdActionLink action, ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		// webView must not be null here, since canGoBack is called on it.
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (ReaderUtils.isNotExcludedActivity(getActivity())) {
			getActivity().finish();
		}
		
		return 0;
	}

	@Override
	public final String getActionName() {
		return "back";
	}

}
