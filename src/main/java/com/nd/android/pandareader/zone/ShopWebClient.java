/*
 * Web view client for the book shop. The parent InfoWebViewClient gets the first chance at each
 * link. Any link it leaves alone opens in a new info browser child instead of the shop view.
 */
package com.nd.android.pandareader.zone;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_ssj.R;

public final class ShopWebClient extends InfoWebViewClient {
	final BookShopActivity activity;

	public ShopWebClient(BookShopActivity activity, BaseActivity parent) {
		super(parent);
		this.activity = activity;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// The parent's result decides whether this class opens a new browser for the url.
		boolean processed = super.shouldOverrideUrlLoading(webView, url);
		
		if (!processed) {
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
			Bundle bundle = new Bundle();
			bundle.putString("code_visit_url", url);
			bundle.putBoolean("from_book_shop", true);
			// The url is passed on unchanged, and the new browser is told not to append the
			// session id itself.
			bundle.putBoolean("need_to_append_sessionid", false);
			ActivityGroupHelper.startChildActivity(activity, ShowInfoBrowserActivity.class, bundle, 
					Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		}
		
		// Always true, so the shop web view never navigates to the link itself.
		return true;
	}
}
