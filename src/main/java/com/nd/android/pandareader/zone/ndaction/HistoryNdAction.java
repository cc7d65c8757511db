/*
 * Handles the "history" action by starting FavoritesActivity from the current activity.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.favorite.FavoritesActivity;

public class HistoryNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		Intent intent = new Intent(getActivity(), FavoritesActivity.class);
		// The only data passed is "show_view" set to 0; neither the WebView nor the link's URL is
		// read.
		intent.putExtra("show_view", 0);
		getActivity()
				.startActivity(intent);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "history";
	}

}
