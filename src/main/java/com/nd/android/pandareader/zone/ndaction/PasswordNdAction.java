/*
 * Handles the "password" action by running only the base step and returning -1, whereas every
 * other handleAction in this document returns 0.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

public class PasswordNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		return -1;
	}

	@Override
	public final String getActionName() {
		return "password";
	}

}
