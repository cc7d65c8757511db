/*
 * Handles the "gethistory" action by opening FavoritesActivity with show_view 0 and a
 * favorites_amount taken from the link's history_amount parameter.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.favorite.FavoritesActivity;
import com.nd.android.pandareader.util.NumberUtils;

public class GetHistoryNdAction extends NdAction {

	@Override
	protected final int execute(WebView webView, NdActionLink action, ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		String startIndex = action
				.getParameter("history_amount");

		int amount = 0;
		// A missing or non-numeric history_amount sends 0, while "15" sends 15.
		if (NumberUtils.isDigits(startIndex)) {
			amount = Integer.parseInt(startIndex);
		}
		
		Intent intent = new Intent(getActivity(),
				FavoritesActivity.class);
		intent.putExtra("show_view", 0);
		intent.putExtra("favorites_amount", amount);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "gethistory";
	}

}
