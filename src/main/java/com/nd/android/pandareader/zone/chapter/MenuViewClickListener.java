/*
 * Forwards every click to its owner's onSaleInfoClicked, with no chapter index request.
 */
package com.nd.android.pandareader.zone.chapter;

import android.view.View;

final class MenuViewClickListener implements View.OnClickListener {
	final BatchDownloadButton owner;
	
	MenuViewClickListener(BatchDownloadButton owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.onSaleInfoClicked(v,null);
	}
}
