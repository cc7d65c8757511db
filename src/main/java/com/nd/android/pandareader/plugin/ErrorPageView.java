/*
 * Builds an error panel inside a LinearLayout supplied by the caller. It inflates a layout holding
 * a WebGroup, sets up the group's web view and loads a bundled HTML error page from assets. It
 * then links two retry paths back to the caller: ErrorRetryAction fires when the action handler
 * completes, and ErrorReloadListener fires on the web view's reload callback. Both read the
 * package-private reloadListener field and call its retry(). create does all the building and
 * wiring; show and hide only change the inflated view's visibility.
 */
package com.nd.android.pandareader.plugin;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.common.view.WebGroup.InnerWebView;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.InfoWebViewClient;
import com.nd.android.pandareader.zone.ndaction.ActionHandler;
import com.nd.android.pandareader.zone.ndaction.ReloadNdAction;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

/**
 * 错误页面
 */
public final class ErrorPageView {

	private Activity activity;
	private LinearLayout container;
	/**
	 * Package-private so that ErrorReloadListener and ErrorRetryAction can reach it through their
	 * owner reference. create stores it without checking, so a null here surfaces as a
	 * NullPointerException in either retry path.
	 */
	SelectionState reloadListener;

	/**
	 * 这里网页和错误文案
	 */
	private LinearLayout errorView;

	private WebGroup webGroup;
	private InnerWebView webView;

	/**
	 * 创建ErrorPage实例
	 * 
	 * @param container
	 *            返回的错误页面对应的view将要加到这个container中
	 * @param reloadListener
	 *            重新加载事件的监听器
	 * @return ErrorPage实例或者null（container为null返回null）
	 */
	public final static ErrorPageView create(Activity activity, LinearLayout container, SelectionState reloadListener) {
		// Views are created and attached below, so a call off the main thread stops here with a
		// RuntimeException before anything is touched.
		if (!ReaderUtils.isMainThread()) {
			throw new RuntimeException("ErrorPage need to running in main thread!");
		}

		// A null container gives a null result instead of an exception; callers that go straight
		// on to show() must pass a real panel.
		if (container == null) {
			return null;
		}

		ErrorPageView errorPage = new ErrorPageView();
		errorPage.activity = activity;
		errorPage.container = container;
		errorPage.reloadListener = reloadListener;

		// Inflated with the application context and no parent, then attached with fill-parent
		// params so it covers the whole container.
		errorPage.errorView = (LinearLayout) View.inflate(ApplicationInit.appContext, R.layout.error_page, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		errorPage.container.addView(errorPage.errorView, params);

		// webview
		errorPage.webGroup = (WebGroup) errorPage.errorView.findViewById(R.id.error_webview);
		errorPage.webView = errorPage.webGroup.getWebView();

		WebSettings webSettings = errorPage.webView.getSettings();
		// webView需要支持js
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);

		// 使得js能打开新的窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// webview cache路径
		webSettings.setAppCacheEnabled(true);
		// The web view cache goes in a "temp" subfolder of the app storage directory.
		webSettings.setAppCachePath(StoragePaths.getAppStorageDir() + File.separator + "temp");

		// 加载错误文案
		errorPage.webView.loadUrl("file:///android_asset/NetConnectError.htm");

		// The activity is cast to BaseActivity here, so passing any other Activity throws a
		// ClassCastException; both activities in this package extend BaseActivity.
		InfoWebViewClient tmp_webviewClient = new InfoWebViewClient((BaseActivity) errorPage.activity);
		ActionHandler tmp_actionHandler = new ActionHandler();
		// ErrorRetryAction calls retry() when the handler attached to this web view client reports
		// completion.
		tmp_actionHandler.setListener(new ErrorRetryAction(errorPage));
		tmp_webviewClient.setNdActionHandler(tmp_actionHandler);
		errorPage.webView.setWebViewClient(tmp_webviewClient);

		// Tags this web view with ReloadNdAction's reload tag; the reload listener set next also
		// routes to retry().
		errorPage.webView.setTag(ReloadNdAction.viewTagKey, ReloadNdAction.reloadExpandTag);
		errorPage.webView.setOnReloadListener(new ErrorReloadListener(errorPage));

		errorPage.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		return errorPage;
	}

	/**
	 * GONE in hide() removes the panel from layout rather than only making it invisible; both
	 * methods do nothing if errorView was never set.
	 */
	public final void show() {
		if (errorView != null)
			errorView.setVisibility(View.VISIBLE);
	}

	public final void hide() {
		if (errorView != null)
			errorView.setVisibility(View.GONE);
	}
}
