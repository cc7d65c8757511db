/*
 * Base activity for in-app web browsing screens. A subclass supplies the main web view through
 * createWebView. An optional second "search" web view and a Searcher panel, built on first use,
 * share the screen with it, and the code switches visibility between them. onCreate wires the web
 * views, title, loading indicator and buttons to listener objects that each receive this activity.
 * The static reloadOnResume flag is shared by all instances: markReloadNeeded sets it, and the
 * next instance to resume reloads its visible page and clears it. lastUrl and appendSessionId come
 * from saved state or the launch intent and are written back in onSaveInstanceState.
 */
package com.nd.android.pandareader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.common.view.WebViewListener;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader.zone.BookShopActivity;
import com.nd.android.pandareader.zone.InfoWebViewClient;
import com.nd.android.pandareader.zone.UpdateCheckManager;
import com.nd.android.pandareader.zone.ndaction.ActionHandler;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.thirdpart.SearchCallback;
import com.nd.android.pandareader.zone.thirdpart.Searcher;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;

public abstract class BaseBrowserActivity extends BaseActivity {
	WebGroup.InnerWebView mainWebView;
	/**
	 * Stays null when the layout has no search_webview, so switchToMainWeb needs a layout that has
	 * one.
	 */
	WebGroup.InnerWebView searchWebView;
	TextView titleLabel;
	private ViewGroup shopContent;

	private Searcher thirdPartManager;

	/**
	 * Starts empty and is never null; onResume empties it whenever it holds text.
	 */
	String pendingUrl = "";
	/**
	 * Starts from saved-state key last_url or intent extra code_visit_url; callers change it
	 * through setLastUrl.
	 */
	private String lastUrl;

	private int zoneState;

	/**
	 * Static, so one request covers whichever instance of any subclass resumes next; that instance
	 * clears it after reloading.
	 */
	private static boolean reloadOnResume = false;

	private View backButton;

	private View commonBackButton;

	private View leftButton;

	private View rightButton;

	private View closeButton;

	private View websideSearchButton;
	private View sideButton1;
	private View sideButton2;
	private View sideButton3;

	protected boolean needsRefresh = false;

	private View topBar;
	private View thirdBottomLayout;
	private View bookmarkView ;
	/**
	 * Defaults to true when neither the saved state nor the intent carries
	 * need_to_append_sessionid, and survives recreation through onSaveInstanceState.
	 */
	public boolean appendSessionId = true;
	/**
	 * Both flags are read from the launch intent in onCreate; handleBackNavigation checks
	 * fromBookShop first, so if both are true the book shop wins.
	 */
	public boolean fromBookShop = false;
	public boolean fromBookShelf = false;

	private View zoneLoad;
	/**
	 * When the layout lacks zone_load_layout, hasZoneLoading returns false and the show and hide
	 * methods do nothing.
	 */
	private View zoneLoadLayout;

	protected View.OnClickListener titleClickListener = new ReloadClickListener(this);

	protected View.OnClickListener backClickListener = new BackClickListener(this);

	protected View.OnClickListener sideClickListener = new SideClickListener(this);
	protected WebViewListener webViewListener = new WebViewEventListener(this);

	/**
	 * web client 事件监听器
	 */
	private WebViewListener webClientListener = new WebClientEventListener(this);

	private View.OnTouchListener touchListener = new BrowserTouchListener(this);

	private SearchCallback thirdPartListener = new BrowserThirdPartCallback(this);

	private WebChromeClient chromeClient = new BrowserChromeClient(this);

	protected abstract WebGroup.InnerWebView createWebView();

	/**
	 * Prefix match against the five AppConfig site bases; null or empty input returns false, so a
	 * missing history entry counts as not internal.
	 */
	protected static boolean isInternalUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		if (url.startsWith(AppConfig.SITE_URL) || url.startsWith(AppConfig.MIRROR_SITE_URL)
				|| url.startsWith(AppConfig.SECURE_SITE_URL)
				|| url.startsWith(AppConfig.STATIC_SITE_URL)
				|| url.startsWith(AppConfig.MOBILE_SITE_URL) ) {
			return true;
		}
		return false;
	}

	/**
	 * 是否是联网失败的页面
	 */
	public static boolean isNetErrorPage(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		// A prefix test, so the bundled error page still matches with a query or anchor appended.
		return url.startsWith("file:///android_asset/NetConnectError.htm");
	}

	public static void markReloadNeeded() {
		reloadOnResume = true;
	}

	protected final void setLastUrl(String url) {
		lastUrl = url;
	}

	/**
	 * Creates the Searcher inside shopContent on first use and attaches thirdPartListener to it.
	 * If Searcher.create returns null, nothing is shown and creation is retried on the next call.
	 * shopContent is set in onCreate, so this must run after it.
	 */
	protected final void setThirdPartState(boolean isShow) {
		if (thirdPartManager == null) {
			thirdPartManager = Searcher.create(shopContent);
			if (thirdPartManager != null) {
				thirdPartManager.setCallback(thirdPartListener);
			}
		}

		if (thirdPartManager != null) {
			thirdPartManager.show(isShow);
		}
	}

	protected abstract void prepareBrowsing();

	/**
	 * Reloads the visible view by loading its original URL passed through UrlUtils.processUrl,
	 * instead of calling reload. When the search view is visible but the third-party panel is
	 * showing, nothing is reloaded. Any exception is only logged.
	 */
	protected void reloadCurrentPage() {
		try {
			if (!isSearchWebVisible() && mainWebView != null) {
				mainWebView.loadUrl(UrlUtils.processUrl(mainWebView
						.getOriginalUrl()));
			} else {
				if (!isThirdPartShowing() && searchWebView != null) {
					searchWebView.loadUrl(UrlUtils
							.processUrl(searchWebView.getOriginalUrl()));
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * True only when url is the network-error page and the entry before it in the main view's
	 * history is an internal site URL. Example: history [A, B, error] has size 3, so index 1 (B)
	 * is tested. With one entry or none, targetUrl stays null and the result is false.
	 */
	protected boolean isBackToBrowserUrl(String url) {
		if (isNetErrorPage(url)) {
			WebBackForwardList list = mainWebView.copyBackForwardList();
			String targetUrl = null;
			if (list != null && list.getSize() > 1) {
				targetUrl = list.getItemAtIndex(list.getSize() - 2).getUrl()
						.toString();
			}

			if (isInternalUrl(targetUrl)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when the third-party panel was open and the main view has been brought
	 * back. Otherwise it blanks the search view, wipes its history, hides the panel and returns
	 * false. With no search view it does nothing and returns false.
	 */
	protected final boolean closeThirdPartOrReset() {
		boolean result = false;
		if (isThirdPartShowing()) {
			switchToMainWeb();
			result = true;
		} else {
			if (searchWebView != null) {
				searchWebView.loadUrl("about:blank");
				searchWebView.clearView();
				searchWebView.clearHistory();
				setThirdPartState(false);
			}
		}
		return result;
	}

	/**
	 * Hides the panel, lets the subclass prepare through prepareBrowsing, then shows the main view
	 * in place of the search view and takes the title from the main page.
	 */
	protected final void switchToMainWeb() {
		if (thirdPartManager != null) {
			thirdPartManager.hide();
		}
		prepareBrowsing();
		mainWebView.setVisibility(View.VISIBLE);
		searchWebView.setVisibility(View.GONE);

		updateTitle();
	}

	public final boolean isThirdPartShowing() {
		return thirdPartManager != null && thirdPartManager.isShowing();
	}

	protected final boolean isSearchWebVisible() {
		return searchWebView != null
				&& searchWebView.getVisibility() == View.VISIBLE;
	}

	protected abstract ActionHandler getNdActionHandler();

	/**
	 * When launched from the book shop or bookshelf, returns to that child activity, clearing the
	 * ones above it; otherwise finishes. The back key always leads here.
	 */
	public void handleBackNavigation() {
		if (fromBookShop) {
			ActivityGroupHelper.setChildActivityName(this);
			ActivityGroupHelper.startChildActivityClearTop(this,
					BookShopActivity.class);
		} else if (fromBookShelf) {
			ActivityGroupHelper.setChildActivityName(this);
			ActivityGroupHelper.startChildActivityClearTop(this,
					BookShelfActivity.class);
		} else {
			this.finish();
		}
	}

	public final void hideBookmark() {
		if (bookmarkView != null) {
			bookmarkView.setVisibility(View.GONE);
		}
	}

	public final String getLastUrl() {
		return lastUrl;
	}

	/**
	 * 显示"载入中"图标
	 */
	public final void showZoneLoading() {
		if (zoneLoadLayout != null) {
			zoneLoadLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏"载入中"图标
	 */
	public final void hideZoneLoading() {
		if (zoneLoadLayout != null) {
			zoneLoadLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * "载入中"图标是否可见
	 */
	/** Whether the page has its own loading sign. */
	public final boolean hasZoneLoading() {
		return zoneLoadLayout != null;
	}

	public final boolean isZoneLoadingVisible() {
		return zoneLoadLayout != null && zoneLoadLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows only the main view's title, and only when it is non-empty, so a blank title keeps the
	 * previous label text. While the search view is visible, the label is left alone.
	 */
	protected final void updateTitle() {
		if (!isSearchWebVisible()) {
			String title = mainWebView.getTitle();
			if (!TextUtils.isEmpty(title) && titleLabel != null) {
				titleLabel.setText(title);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 10 is checked regardless of the result code and reloads through
		// reloadCurrentPage only while a session is logged in.
		if (requestCode == 10) {
			if (SessionManager.isLoggedIn())
				reloadCurrentPage();
		}

		// Requests 666 and 555 do a plain reload of the main view, and only on RESULT_OK.
		if (requestCode == 666
				&& resultCode == RESULT_OK) {
			if (mainWebView != null) {
				mainWebView.reload();
			}
		} else if (requestCode == 555
				&& resultCode == RESULT_OK) {
			if (mainWebView != null) {
				mainWebView.reload();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fromBookShop = getIntent().getBooleanExtra("from_book_shop", false);
		fromBookShelf = getIntent().getBooleanExtra("from_book_shelf", false);

		// Saved state takes priority over the intent, so a recreated activity returns to the page
		// it last showed rather than the one it was launched with.
		if (savedInstanceState != null) {
			lastUrl = savedInstanceState.getString("last_url");
			savedInstanceState.getInt("last_button", -1);

			appendSessionId = savedInstanceState.getBoolean(
					"need_to_append_sessionid", true);
		} else {
			lastUrl = getIntent().getStringExtra("code_visit_url");

			appendSessionId = getIntent().getBooleanExtra(
					"need_to_append_sessionid", true);
		}

		// Must be found before anything calls setThirdPartState, which builds the Searcher inside
		// it.
		shopContent = (ViewGroup) findViewById(R.id.shop_content);

		// createWebView must return a non-null view here, since the following lines dereference
		// it.
		mainWebView = createWebView();
		mainWebView.setFocusable(true);
		mainWebView.requestFocus();
		mainWebView.setOnTouchListener(touchListener);
		mainWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		WebGroup searchWebView = (WebGroup) findViewById(R.id.search_webview);
		if (searchWebView != null) {
			this.searchWebView = ((WebGroup) findViewById(R.id.search_webview))
					.getWebView();

			this.searchWebView.setOnLongClickListener(new BrowserLongClickListener(this));

			this.searchWebView.setFocusable(true);
			this.searchWebView.setOnTouchListener(touchListener);
			this.searchWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			this.searchWebView.setWebChromeClient(chromeClient);

			InfoWebViewClient webViewClient = new InfoWebViewClient(this); // 使用自定义的WebViewClient
			webViewClient.setWebClientListener(webClientListener);
			// getNdActionHandler is called from within the subclass's super.onCreate, so it cannot
			// rely on state the subclass sets up after that call.
			webViewClient.setNdActionHandler(getNdActionHandler());

			this.searchWebView.setWebViewClient(webViewClient);

			WebSettings settings = this.searchWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSaveFormData(false);
			settings.setSavePassword(false);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setAppCacheEnabled(true);
			settings.setAppCachePath(StoragePaths.getAppStorageDir()
					+ File.separator + "temp");
		}

		titleLabel = (TextView) findViewById(R.id.name_label);
		// titleLabel is used without a null check here and in the zone switch below, so the layout
		// must contain name_label.
		titleLabel.setOnClickListener(new NameLabelClickListener(this));

		updateTitle();
		zoneLoadLayout = findViewById(R.id.zone_load_layout);
		zoneLoad = findViewById(R.id.zone_load);
		// The indicator starts hidden only when both views exist; with only the layout present, it
		// keeps the visibility set in the layout.
		if (zoneLoad != null && zoneLoadLayout != null) {
			zoneLoadLayout.setVisibility(View.INVISIBLE);
		}
		backButton = findViewById(R.id.back);
		commonBackButton = findViewById(R.id.common_back);
		websideSearchButton = findViewById(R.id.webside_search);
		topBar = findViewById(R.id.top);
		thirdBottomLayout = findViewById(R.id.third_bottom_layout);
		bookmarkView = findViewById(R.id.web_bookmark);

		TextView topBarRefresh = (TextView) findViewById(R.id.topBarTitle);
		if (topBarRefresh != null) {
			topBarRefresh.setText(R.string.refresh);
			topBarRefresh.setOnClickListener(titleClickListener);
		}

		if (commonBackButton != null) {
			commonBackButton.setOnClickListener(backClickListener);
		}

		if (backButton != null) {
			backButton.setOnClickListener(backClickListener);
		}

		if (rightButton != null) {
			rightButton.setOnClickListener(backClickListener);
		}

		if (leftButton != null) {
			leftButton.setOnClickListener(backClickListener);
		}

		if (closeButton != null) {
			closeButton.setOnClickListener(backClickListener);
		}

		if (websideSearchButton != null) {
			websideSearchButton.setOnClickListener(sideClickListener);
		}

		if (sideButton1 != null) {
			sideButton1.setOnClickListener(sideClickListener);
		}

		if (sideButton2 != null) {
			sideButton2.setOnClickListener(sideClickListener);
		}

		if (sideButton3 != null) {
			sideButton3.setOnClickListener(sideClickListener);
		}

		// Intent extra code_state_zone picks a fixed title: 1 magazine, 3 book, 2 cartoon. The
		// default -1 and any other value keep the title set above.
		zoneState = getIntent().getIntExtra("code_state_zone", -1);

		switch (zoneState) {
		case 1:
			titleLabel.setText(R.string.label_magazine_zone);
			break;
		case 3:
			titleLabel.setText(R.string.label_book_zone);
			break;
		case 2:
			titleLabel.setText(R.string.label_cartoon_zone);
			break ;
		default:
			break;
		}

		UpdateCheckManager.getInstance().startCheck();
	}

	@Override
	protected void onDestroy() {
		// Releases the Searcher first. It then detaches the main view's client and stops loading
		// before releasing its WebGroup, so client callbacks end before the view is released. The
		// fields are nulled so later null checks skip them.
		if (thirdPartManager != null) {
			thirdPartManager.release();
			thirdPartManager = null;
		}

		if (mainWebView != null) {
			mainWebView.setWebViewClient(null);
			mainWebView.stopLoading();

			// 释放掉资源
			mainWebView.getWebGroup().release();
			mainWebView = null;
		}

		if (searchWebView != null) {

			// 释放掉资源
			searchWebView.getWebGroup().release();
			searchWebView = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so it never steps back through web history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackNavigation();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with enablePlatformNotifications in onResume.
		WebView.disablePlatformNotifications();

		if (thirdPartManager != null) {
			// Searcher.pause is static and is called only once this activity has created its own
			// Searcher.
			Searcher.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		WebView.enablePlatformNotifications();

		// 有页面要求刷新时重新载入
		if(reloadOnResume){
			// Reloads whichever view is visible, then clears the shared flag so no other instance
			// reloads for the same request.
			if (isSearchWebVisible()) {
				searchWebView.reload();
			} else if (mainWebView != null) {
				mainWebView.reload();
			}

			reloadOnResume = false;
		}

		// Skin backgrounds are reapplied on every resume so a skin changed elsewhere shows here.
		SkinDrawableManager.setViewBackground(topBar, "default_title");
		SkinDrawableManager.setViewBackground(thirdBottomLayout, "default_bottom");
		SkinDrawableManager.setViewBackground(bookmarkView, "button_top_selector");

		if (pendingUrl.length() != 0) {
			pendingUrl = "";
		}

		if (thirdPartManager != null) {
			thirdPartManager.refreshAdapter();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the main view's current URL, falling back to lastUrl after onDestroy has cleared
		// the view.
		outState.putString("last_url", mainWebView != null ? mainWebView.getUrl() : lastUrl);
		outState.putBoolean("need_to_append_sessionid", appendSessionId);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSkinChanged(boolean byShake) {
		if (thirdPartManager != null) {
			// The panel re-registers its listeners before the base class handles the skin change.
			thirdPartManager.registerListeners();
		}
		super.onSkinChanged(byShake);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself hides the bookmark view on finger down; the
		// event still goes on to the base class.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideBookmark();
		}
		return super.onTouchEvent(event);
	}
}
