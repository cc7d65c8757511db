/*
 * No-op click listener; registering it makes the panel's root view clickable, so taps on its blank
 * areas are consumed there.
 */
package com.nd.android.pandareader.zone.search;

import android.view.View;

final class EmptyClickHandler implements View.OnClickListener {
	final SearchPanel owner;
	
	EmptyClickHandler(SearchPanel searchPanel) {
		owner = searchPanel;
	}

	@Override
	public final void onClick(View view) {
	}
}
