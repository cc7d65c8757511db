/*
 * Handles the "bookmark" action by opening FavoritesActivity with show_view set to 1;
 * GetHistoryNdAction opens the same screen with 0.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.favorite.FavoritesActivity;

public class BookMarkNdAction extends NdAction {

	@Override
	protected final int execute(WebView webView, NdActionLink action,
			ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		Intent intent = new Intent(getActivity(), FavoritesActivity.class);
		intent.putExtra("show_view", 1);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "bookmark";
	}

}
