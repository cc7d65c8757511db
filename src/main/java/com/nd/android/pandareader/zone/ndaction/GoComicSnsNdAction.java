/*
 * Handles the "gocomicsns" action by asking DialogHelper to confirm network use, passing it a
 * ComicSnsRequest that carries the link's URL under the "code_visit_url" extra.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.bookread.ndb.ui.DialogHelper;

public class GoComicSnsNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		DialogHelper.confirmNetwork(getActivity(),
				new ComicSnsRequest(this).addExtra("code_visit_url", ndAction.getUrl()));
		return 0;
	}

	@Override
	public final String getActionName() {
		return "gocomicsns";
	}

}
