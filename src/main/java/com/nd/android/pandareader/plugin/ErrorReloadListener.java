/*
 * Passes the error page's web view reload callback to the owner's SelectionState: every
 * handleReload calls retry(), whatever view is passed, and then returns false.
 */
package com.nd.android.pandareader.plugin;

import com.nd.android.pandareader.common.view.ReloadListener;
import com.nd.android.pandareader.common.view.WebGroup.InnerWebView;

final class ErrorReloadListener implements ReloadListener {

	final ErrorPageView owner;
	ErrorReloadListener(ErrorPageView errorPageView) {
		owner = errorPageView;
	}

	@Override
	public final boolean handleReload(InnerWebView webView) {
		owner.reloadListener.retry();
		return false;
	}

}
