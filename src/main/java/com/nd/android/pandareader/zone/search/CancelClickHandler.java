/*
 * Click action that closes the search panel and dismisses the soft keyboard by clearing focus from
 * the search input.
 */
package com.nd.android.pandareader.zone.search;

import android.view.View;

final class CancelClickHandler implements View.OnClickListener {
	final SearchPanel owner;
	
	CancelClickHandler(SearchPanel searchPanel) {
		owner = searchPanel;
	}

	@Override
	public final void onClick(View v) {
		owner.hideView();
		owner.setInputFocus(false);
	}
}
