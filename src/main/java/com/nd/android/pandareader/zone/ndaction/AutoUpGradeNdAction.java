/*
 * Handles the "autoupgrade" action by asking DialogHelper to confirm the network, with an
 * AutoUpGradeCallback bound to this action. It returns 0 at once.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.bookread.ndb.ui.DialogHelper;

public class AutoUpGradeNdAction extends NdAction {

	@Override
	protected final int execute(WebView webView, NdActionLink action,
			ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		DialogHelper.confirmNetwork(getActivity(), new AutoUpGradeCallback(this));
		return 0;
	}


	@Override
	protected final int startDownload(NdActionLink action, ActionHandler actionHandler,
			boolean cacheable) {
		// The download path runs execute with no page and no handler.
		return execute(null,action,null);
	}


	@Override
	public final String getActionName() {
		return "autoupgrade";
	}

}
