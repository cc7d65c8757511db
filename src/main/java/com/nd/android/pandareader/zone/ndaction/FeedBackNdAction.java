/*
 * Handles the "feedback" action by opening ShowInfoBrowserActivity on UrlBuilder's feedback URL,
 * passed as the code_visit_url extra.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

public class FeedBackNdAction extends NdAction {

	@Override
	protected final int execute(WebView webView, NdActionLink action, ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		Intent intent = new Intent(getActivity(),
				ShowInfoBrowserActivity.class);
		intent.putExtra("code_visit_url", UrlBuilder.getFeedbackUrl());
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "feedback";
	}

}
