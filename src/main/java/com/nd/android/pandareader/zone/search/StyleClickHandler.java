/*
 * Handles clicks inside the search results layout by opening the clicked action URL, with its zone
 * mark replaced, in a style page. The host activity type decides whether the URL loads in the
 * host's own layout or in a newly started child StyleActivity; other hosts, or a null activity, do
 * nothing.
 */
package com.nd.android.pandareader.zone.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.bookread.text.SidebarActivity;
import com.nd.android.pandareader.zone.BookStoreActivity;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader.zone.style.view.StyleClickListener;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.netprotocol.NdDataConst;

final class StyleClickHandler implements StyleClickListener {
	final SearchPanel owner;
	
	StyleClickHandler(SearchPanel searchPanel) {
		owner = searchPanel;
	}

	@Override
	public final void onStyleClicked(NdDataConst.FormStyle formStyle, String actionUrl, View childStyleView, Bundle params) {
		if (owner.activity != null) {
			// The host is already a style page, so the panel closes and the host's layout loads
			// the URL directly.
			if (owner.activity instanceof StyleActivity) {
				owner.hideView();
				StyleLayout styleLayout = ((StyleActivity) owner.activity).getStyleLayout();
				if (styleLayout != null) {
					styleLayout.loadByUrlWithFlag(FormViewPool.replaceZoneMark(actionUrl), false);
				}
			} else if (owner.activity instanceof BookStoreActivity || owner.activity instanceof SidebarActivity) {
				Bundle bundle = new Bundle();
				bundle.putString("code_visit_url", FormViewPool.replaceZoneMark(actionUrl));
				// SINGLE_TOP together with REORDER_TO_FRONT brings an existing StyleActivity
				// forward instead of stacking a new copy.
				ActivityGroupHelper.startChildActivity(owner.activity, StyleActivity.class, bundle, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
		}
	}
}
