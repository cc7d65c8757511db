/*
 * In-app browser page built on BaseBrowserActivity that loads the last URL with JavaScript and DOM
 * storage enabled. When opened from the book shop it shows a search toolbar and lets the helper's
 * action handler process in-page actions; otherwise it shows a close button. It saves the user id
 * in onPause. A new intent or a changed user makes onResume reload the current page through
 * UrlLoadTask, or reload the WebView when there is no URL. isBackToBrowserUrl decides when an
 * error page should go back to the start page.
 */
package com.nd.android.pandareader.zone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.ActionHandler;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

public class ShowInfoBrowserActivity extends BaseBrowserActivity {

	WebGroup.InnerWebView webView;
	private AsyncTask loadTask;

	/**
	 * Empty-string default to avoid nulls.
	 */
	private String baseUrl = "";

	/**
	 * Created in onCreate before super.onCreate; supplies the action handler and the download
	 * animation.
	 */
	private InfoBrowserHelper browserHelper = null;

	/**
	 * User id saved in onPause and onNewIntent; a different id later means a different user is
	 * signed in.
	 */
	private String lastSessionKey = null;

	/**
	 * Set to the URL first loaded in onCreate; isBackToBrowserUrl compares the history against it.
	 */
	String initialUrl = "";
	
	/**
	 * Set by onNewIntent to force one reload on the next onResume, which clears it.
	 */
	private boolean needsReload = false; 
	
	private boolean shouldReload() {
		// True when a user id was saved and differs from the current one, or when a reload was
		// requested; an empty saved id alone never triggers it.
		return !TextUtils.isEmpty(lastSessionKey) && !lastSessionKey.equals(ReaderUtils.getUserId()) || needsReload;
	}

	@Override
	protected final WebGroup.InnerWebView createWebView() {
		return ((WebGroup)findViewById(R.id.shop_webview)).getWebView();

	}

	@Override
	protected final void prepareBrowsing() {
	}

	@Override
	protected final boolean isBackToBrowserUrl(String url) {
		// Only network error pages are checked; every other URL returns false.
		if(isNetErrorPage(url)) {
			String temp = null;
			WebBackForwardList mWebBackForwardList = this.webView.copyBackForwardList();
			
			// With at most two history entries, the error page can only follow the start page, so
			// it goes back.
			if(mWebBackForwardList.getSize() <= 2) {
				return true;
			}
			
			if (mWebBackForwardList != null && mWebBackForwardList.getSize() > 1) {
				// The entry just before the current one, which is the page that led to the error.
				temp =  mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getSize() - 2).getUrl().toString();
			}
			
			if(initialUrl.equals(temp))
				return true;
		}
		
		return false;
	 }


	@Override
	public ActivityType getActivityType() {
		return ActivityType.info_browser;
	}

	@Override
	public ActionHandler getNdActionHandler() {
		// The action handler is offered only when the page was opened from the book shop;
		// otherwise null is returned.
		return fromBookShop ? browserHelper.getActionHandler() : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the shop_webview lookup in createWebView
		// finds its view.
		setContentView(R.layout.shop_layout);

		browserHelper = new InfoBrowserHelper(this);

		super.onCreate(savedInstanceState);

		WebGroup webGroup = (WebGroup)findViewById(R.id.shop_webview);

		webView = webGroup.getWebView();

		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		// The app cache goes to a "temp" folder inside the app storage directory.
		settings.setAppCachePath(StoragePaths.getAppStorageDir() + File.separator + "temp");
				
		InfoWebViewClient webViewClient = new InfoWebViewClient(this);
		// In-page actions go to the helper only when the page comes from the book shop.
		if(fromBookShop) {
			webViewClient.setNdActionHandler(browserHelper.getActionHandler());
		}
		
		webViewClient.setWebClientListener(webViewListener);
		this.webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(new InfoWebChromeClient(this));
		webView.setOnLoadUrlListener(new InfoLoadUrlListener(this));

		try {

			if (getLastUrl() != null) {
				// Pages at this payment URL prefix have pull-to-refresh turned off.
				if (getLastUrl().startsWith("http://pay.example/StoreMobile/mpay/pay.html?"))
				webGroup.setRefreshEnable(false);
				webView.loadUrl(getLastUrl());
			}
		} catch (Exception e) {
			// If loading fails with an exception the web view is hidden rather than left broken.
			webView.setVisibility(View.GONE);
		}
		if (this.fromBookShop) {
			findViewById(R.id.shop_toolbar_search).setVisibility(View.VISIBLE);
			findViewById(R.id.shop_toolbar_search).setOnClickListener(navClickListener);
			findViewById(R.id.btn_close).setVisibility(View.GONE);
		} else {
			findViewById(R.id.shop_toolbar_search).setVisibility(View.GONE);
			findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_close).setOnClickListener(navClickListener);
		}
		// Sets 75 dp of horizontal padding on the title and keeps its current top and bottom
		// padding.
		findViewById(R.id.name_label).setPadding(ReaderUtils.dpToPixels(75.0F),findViewById(R.id.name_label).getPaddingTop(),ReaderUtils.dpToPixels(75.0F),findViewById(R.id.name_label).getPaddingBottom());
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(navClickListener);
		
		initialUrl = getLastUrl();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When launched from code text search or the book shop, back acts like the back button;
		// the delete key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && (getIntent().getBooleanExtra("code_text_search", false)
				|| getIntent().getBooleanExtra("from_book_shop", false))) {
			findViewById(R.id.back).performClick();
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_DEL){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener navClickListener = new NavClickListener(this);


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		browserHelper.hideDownloadAnim();
		setIntent(intent);

		// An explicit visit URL is loaded at once; otherwise a user change marks the page for
		// reload on the next onResume.
		String url = getIntent().getStringExtra("code_visit_url");
		if (!TextUtils.isEmpty(url)) {
			if(webView != null) {
				webView.loadUrl(url);
			}
		} else if (shouldReload()) {
			// Saves the current user, so the reload comes from needsReload and not from the id
			// comparison.
			lastSessionKey = ReaderUtils.getUserId();
			needsReload = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves who was signed in, so onResume can tell if the user changed while the page was
		// hidden.
		lastSessionKey = ReaderUtils.getUserId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		browserHelper.hideDownloadAnim();
		if (shouldReload() && webView != null) {
			needsReload = false;
			String url = webView.getUrl();
			if (!TextUtils.isEmpty(url)) {
				// Cancels any running load before a new UrlLoadTask starts, so only one load runs
				// at a time.
				if (loadTask != null && !loadTask.isCancelled()) {
					loadTask.cancel(true);
				}
				loadTask = null;
				loadTask = new UrlLoadTask(this);
				loadTask.execute(new String[]{url});
			} else {
				// With no current URL the WebView reloads itself.
				webView.reload();
			}
		}
	}

	@Override
	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
	}

	Handler uiHandler = new UiHandler(this);
}
