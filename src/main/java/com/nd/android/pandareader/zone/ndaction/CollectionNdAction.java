/*
 * Handles the "collection" action by opening DownloadActivity, both from a page through execute
 * and without one through handleActionNoView.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.download.DownloadActivity;

public class CollectionNdAction extends NdAction {

	@Override
	protected final int execute(WebView webView, NdActionLink action,
			ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		Intent intent = new Intent(getActivity(), DownloadActivity.class);
		getActivity().startActivity(intent);
		return 0;
	}

	/** Without a page (a store row's link) the action opens the same screen. */
	@Override
	protected final int handleActionNoView(NdActionLink action, ActionHandler actionHandler, boolean flag) {
		// The flag is ignored, and execute runs with a null WebView.
		return execute(null, action, actionHandler);
	}

	@Override
	public final String getActionName() {
		return "collection";
	}

}
