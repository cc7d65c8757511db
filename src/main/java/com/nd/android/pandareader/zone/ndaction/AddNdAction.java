/*
 * Handles the "add" action by handing it to a new DynamicNdAction that shares this action's
 * activity. execute runs the link through that action's performAction with no handler and false,
 * and startDownload runs it through performDownload. Each returns that action's result.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

public class AddNdAction extends NdAction {

	@Override
	protected final int execute(WebView webView, NdActionLink action,
			ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		NdAction act = new DynamicNdAction();
		act.setActivity(getActivity());
		return act.performAction(webView, action, null, false);
	}
	
	@Override
	protected final int startDownload(NdActionLink action,ActionHandler actionHandler, boolean cacheable) {
		NdAction act = new DynamicNdAction();
		act.setActivity(getActivity());
		return act.performDownload(action);
	}
	

	@Override
	public final String getActionName() {
		return "add";
	}

}
