/*
 * Handles the info browser's toolbar buttons: Back, search and close. Back first tries to step
 * back in the web view's history. On the payment page it hides the keyboard and delays the return;
 * otherwise it leaves through the activity's own back handling. The loading indicator is hidden
 * before any button is handled.
 */
package com.nd.android.pandareader.zone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class NavClickListener implements View.OnClickListener {
	final ShowInfoBrowserActivity activity;

	NavClickListener(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Runs for every click, even ids not handled by the switch.
		activity.hideZoneLoading();
		
		switch (view.getId()) {
			case R.id.back:
				activity.hideBookmark();
				
				String url = activity.webView.getUrl();
				
				// Leaving the payment page turns pull-to-refresh back on for the web group.
				if (!TextUtils.isEmpty(url) && url.startsWith("http://pay.example/StoreMobile/mpay/pay.html?")) {
					WebGroup webGroup = (WebGroup) activity.findViewById(R.id.shop_webview);
					webGroup.setRefreshEnable(true);
				}				
				// History is used only when the current page is not the initial url, is not one
				// that returns to the browser and the view can go back; otherwise control falls
				// through to the checks below.
				if (activity.initialUrl != null && !activity.initialUrl.equals(url)
						&& !activity.isBackToBrowserUrl(url) 
						&& activity.webView.canGoBack()) {
					// Stepping back two entries skips the error page and the failed page before
					// it.
					if (ShowInfoBrowserActivity.isNetErrorPage(url)) {
						// 之前出错了，上一页也只是出错页，需要再返回上一页
						activity.webView.goBackOrForward(-2);
					}
					else {
						activity.webView.goBack();
					}
				}
				else if (null != url && 0 == url.indexOf("http://pay.example/StoreMobile/mpay/pay.html?")) {
					ReaderUtils.hideSoftKeyboard(activity.webView);
					activity.uiHandler.sendEmptyMessageDelayed(0, 200);
				}
				else {
					activity.handleBackNavigation();
				}
				
				break;
	
			case R.id.shop_toolbar_search:
				Bundle bundle = new Bundle();
				bundle.putBoolean("search_book", true);
				// Opens the shop in search mode; CLEAR_TOP brings an existing shop activity
				// forward instead of stacking a new one.
				ActivityGroupHelper.startChildActivity(activity, BookShopActivity.class, bundle, 
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityGroupHelper.setChildActivityName(activity);
				break;

			case R.id.btn_close:
				activity.finish();
				break;
		}
	}
}
