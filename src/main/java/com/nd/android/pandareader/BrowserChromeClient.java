/*
 * Makes a web view's JavaScript alerts appear as toasts; the title callback only defers to the
 * default behaviour.
 */
package com.nd.android.pandareader;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;

final class BrowserChromeClient extends WebChromeClient {
	final BaseBrowserActivity activity;

	BrowserChromeClient(BaseBrowserActivity activity) {
		this.activity = activity;
	}

	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// Confirming at once lets the page's alert() return without a dialog; returning true marks
		// the alert as handled.
		ToastUtil.show(message);
		result.confirm();
		return true;
	}

	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}
}
