/*
 * Decides whether a reload of the shop web view should instead reload the current tab.
 */
package com.nd.android.pandareader.zone;

import android.text.TextUtils;

import com.nd.android.pandareader.common.view.ReloadListener;
import com.nd.android.pandareader.common.view.WebGroup;

final class ReloadHandler implements ReloadListener {
	final BookShopActivity activity;
	
	ReloadHandler(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handleReload(WebGroup.InnerWebView view) {
		boolean handled = false;
		
		// Only for the main web view with no back history and no last url; it then re-selects the
		// current tab and returns true, in every other case false.
		if (view == activity.webView && !view.canGoBack() && TextUtils.isEmpty(activity.getLastUrl())) {
			BookShopActivity.switchTabOf(activity, activity.currentTab);
			handled = true;
		}
		
		return handled;
	}
}
