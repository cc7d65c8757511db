/*
 * Handles the "lastread" action by having a HistoryOpener for the current activity open the last
 * history entry; the link itself is not read.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.common.HistoryOpener;

public class LastReadNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		new HistoryOpener(getActivity()).openLastHistory();
		return 0;
	}

	@Override
	public final String getActionName() {
		return "lastread";
	}

}
