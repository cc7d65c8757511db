/*
 * Click handler that reloads the owning browser activity's main web view and does nothing while
 * that view is null.
 */
package com.nd.android.pandareader;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

	final BaseBrowserActivity activity;
	ReloadClickListener(BaseBrowserActivity act) {
		this.activity = act;
	}
	
	@Override
	public final void onClick(View view) {
		if (activity.mainWebView != null)
			activity.mainWebView.reload();
	}

}
