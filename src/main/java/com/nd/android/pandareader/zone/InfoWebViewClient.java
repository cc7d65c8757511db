/*
 * A WebViewClient that routes every navigation through NdActionHelper, passing along the
 * ActionHandler set here so actions report back to it; webClientListener is stored but not read in
 * this class.
 */
package com.nd.android.pandareader.zone;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.view.WebViewListener;
import com.nd.android.pandareader.zone.ndaction.ActionHandler;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

/**
 * The web view client of the store pages: an action link ("ndaction:...") is carried out by its
 * action instead of being loaded; the action reports to the given handler.
 */
public class InfoWebViewClient extends WebViewClient {
	final BaseActivity activity;

	private WebViewListener webClientListener;

	private ActionHandler ndActionHandler;

	public InfoWebViewClient(BaseActivity activity) {
		this.activity = activity;
	}

	public final void setWebClientListener(WebViewListener listener) {
		this.webClientListener = listener;
	}

	public final void setNdActionHandler(ActionHandler handler) {
		this.ndActionHandler = handler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// A fresh helper is made for each url and its boolean is returned as-is, so true stops
		// WebView from loading the url and false lets it load; the handler stays null until
		// setNdActionHandler is called.
		return NdActionHelper.create(activity).handleUrl(webView, url, null, ndActionHandler, false);
	}
}
