/*
 * Handles the "news" action by logging a fixed visit link and running it through a new
 * VisitNdAction bound to the current activity and the same WebView.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareaderlib.util.LogUtils;

public class NewsNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		LogUtils.error("ndaction:visit('http://links.example/LinksForiPhone.aspx?type=news')");
		VisitNdAction visitAction = new VisitNdAction();
		visitAction.setActivity(getActivity());
		// The parsed fixed link replaces the incoming one entirely, and no handler is passed on.
		visitAction.execute(webView, NdActionLink.parse("ndaction:visit('http://links.example/LinksForiPhone.aspx?type=news')"), null, false);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "news";
	}

}
