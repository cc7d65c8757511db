/*
 * Handles the "about" action: after the base class's execute step, it opens AboutActivity from the
 * current activity and returns 0.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.AboutActivity;

public class AboutNdAction extends NdAction {

	@Override
	protected final int execute(WebView webView, NdActionLink action,
			ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "about";
	}

}
