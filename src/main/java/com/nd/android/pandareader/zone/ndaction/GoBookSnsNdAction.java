/*
 * Handles the "gobooksns" action by asking DialogHelper to confirm the network, with a
 * ResendCallback that carries the link's URL as code_visit_url. It returns 0 at once.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.bookread.ndb.ui.DialogHelper;

public class GoBookSnsNdAction extends NdAction {

	@Override
	protected final int execute(WebView webView, NdActionLink action,
			ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		DialogHelper.confirmNetwork(getActivity(), new ResendCallback(this).addExtra(
				"code_visit_url", action.getUrl()));
		return 0;
	}

	@Override
	public final String getActionName() {
		return "gobooksns";
	}

}
