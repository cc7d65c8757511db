/*
 * Holds the browser activity for its main web view; it declares no callbacks of its own.
 */
package com.nd.android.pandareader;

import com.nd.android.pandareader.common.view.WebViewListener;

/**
 * The browser's listener for its main web view.
 */
final class WebViewEventListener implements WebViewListener {

	final BaseBrowserActivity activity;

	WebViewEventListener(BaseBrowserActivity activity) {
		this.activity = activity;
	}
}
