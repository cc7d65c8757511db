/*
 * Holds the browser activity for its search web view's client; it declares no callbacks of its
 * own.
 */
package com.nd.android.pandareader;

import com.nd.android.pandareader.common.view.WebViewListener;

/**
 * The browser's listener for its search web view's client.
 */
final class WebClientEventListener implements WebViewListener {

	final BaseBrowserActivity activity;

	WebClientEventListener(BaseBrowserActivity activity) {
		this.activity = activity;
	}
}
