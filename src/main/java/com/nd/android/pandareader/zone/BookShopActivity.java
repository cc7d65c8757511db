/*
 * Hosts the book store as a tabbed web view. The top bar offers home, novel, book, magazine, comic
 * and search. Each content tab loads its configured store URL through UrlUtils.buildUrl, while
 * search switches to a separate third-party web view state. prepareBrowsing decides from the web
 * history whether the back view is shown, and canGoBackFlag and showBackButtonFlag carry that
 * decision across pauses. A login change is found by comparing the current user id with the one
 * recorded in onPause; onResume then clears the cache and reloads the current tab. Static helpers
 * such as switchTabOf give other classes in the package access to the private tab methods.
 */
package com.nd.android.pandareader.zone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.ReloadListener;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.home.UpdateAlarmScheduler;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.ActionHandler;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

public class BookShopActivity extends BaseBrowserActivity
{
    /**
     * Set when onCreate receives a saved bundle. While it is true, hasTabUrlChanged always returns
     * false, so a recreated instance never reloads for a user change.
     */
    private boolean restoredState;
    /**
     * Restored from and saved to the instance bundle under last_select_index.
     */
    private int lastSelectIndex;
    /**
     * Index of the selected tab, 0 to 5, in the order the tabs are added in onCreate.
     */
    int currentTab;
    /**
     * Lets prepareBrowsing consult the web history for the back view. Content-tab switches clear
     * it, and onPause clears it unless the back view is showing.
     */
    private boolean canGoBackFlag;
    /**
     * True while prepareBrowsing has made the back view visible for the main web view.
     */
    private boolean showBackButtonFlag;
    /**
     * Cleared by an explicit reload or URL visit so that the next onResume skips reloading the
     * search web view. onResume sets it back to true.
     */
    private boolean reloadOnResume2;
    /**
     * Holds the user id recorded at the last pause, which hasTabUrlChanged compares against.
     */
    private String lastTabUrl;
    private InfoBrowserHelper navigator;
    /**
     * Set when a search_book intent selects the search tab, and cleared through
     * clearSearchBookPending.
     */
    boolean searchBookPending;
    /**
     * Tab selected when the bar is built. It is read from preferences only when the intent carries
     * the tab_index flag, and it is written back to preferences on save.
     */
    int initialTabIndex;
    private OnTabClickAgainListener clickAgainListener;
    private TabChangeListener tabChangeListener;
    private ReloadListener reloadListener;
    /**
     * These four flags are raised together in onCreate on a first run or after the update
     * interval; this class never clears them.
     */
    public static boolean forceRefresh = false;
    public static boolean forceRefreshChrome = false;
    public static boolean firstLaunch = false;
    public static boolean forceRefreshFlag = false;
    WebGroup.InnerWebView webView;
    private ShopWebClient webClient;
    /**
     * Serves both as the boolean intent extra that asks for the saved tab and as the preference
     * key holding that tab's index.
     */
    private static String tabIndexKey = "tab_index";

    public BookShopActivity()
    {
    	super();
        currentTab = 0;
        canGoBackFlag = false;
        showBackButtonFlag = false;
        reloadOnResume2 = true;
        lastTabUrl = null;
        navigator = null;
        searchBookPending = false;
        initialTabIndex = 0;
        clickAgainListener = new ClickAgainHandler(this);
        tabChangeListener = new TabChangeHandler(this);
        reloadListener = new ReloadHandler(this);
    }

    /**
     * For content tabs 0 to 4, the steps are: log the tab's analytics event, clear canGoBackFlag,
     * flag a refresh, load the tab URL, clear the history so back cannot return to the previous
     * tab's pages, and leave the search view if it is showing. Tab 5 only logs, clears history and
     * enters the third-party state. Any other value does nothing.
     */
    private void switchTab(int tab)
    {
        switch(tab)
        {
            default:
                return;

            case 0:
                AnalyticsHelper.logEvent(this, AnalyticsHelper.eventCode30001, AnalyticsHelper.storeHome);
                canGoBackFlag = false;
                currentTab = 0;
                needsRefresh = true;
                loadTabUrl(currentTab);
                webView.clearHistory();
                if(isThirdPartShowing())
                    switchToMainWeb();
                return;

            case 1:
                AnalyticsHelper.logEvent(this, AnalyticsHelper.eventCode30002, AnalyticsHelper.storeNovel);
                canGoBackFlag = false;
                currentTab = 1;
                needsRefresh = true;
                loadTabUrl(currentTab);
                webView.clearHistory();
                if(isThirdPartShowing())
                    switchToMainWeb();
                return;

            case 2:
                AnalyticsHelper.logEvent(this, AnalyticsHelper.eventCode30003, AnalyticsHelper.storeBooks);
                canGoBackFlag = false;
                currentTab = 2;
                needsRefresh = true;
                loadTabUrl(currentTab);
                webView.clearHistory();
                if(isThirdPartShowing())
                    switchToMainWeb();
                return;

            case 4:
                AnalyticsHelper.logEvent(this, AnalyticsHelper.eventCode30004, AnalyticsHelper.storeComics);
                canGoBackFlag = false;
                currentTab = 4;
                needsRefresh = true;
                loadTabUrl(currentTab);
                webView.clearHistory();
                if(isThirdPartShowing())
                    switchToMainWeb();
                return;

            case 3:
                AnalyticsHelper.logEvent(this, AnalyticsHelper.eventCode30005, AnalyticsHelper.storeMagazine);
                canGoBackFlag = false;
                currentTab = 3;
                needsRefresh = true;
                loadTabUrl(currentTab);
                webView.clearHistory();
                if(isThirdPartShowing())
                    switchToMainWeb();
                return;

            // Search leaves canGoBackFlag alone and loads nothing in the main view; it is shown
            // through the third-party state instead.
            case 5:
                AnalyticsHelper.logEvent(this, AnalyticsHelper.eventCode30006, AnalyticsHelper.storeSearch);
                currentTab = 5;
                webView.clearHistory();
                setThirdPartState(true);
                return;
        }
    }

    /**
     * For example, tab 3 loads AppConfig.shopMagazineUrl, while 0, 5 or any unknown index falls to
     * shopHomeUrl. The chosen URL is passed through UrlUtils.buildUrl with this activity before it
     * is loaded.
     */
    private void loadTabUrl(int tab)
    {
        String url = null;
        switch(tab)
        {
        case 1:
            url = AppConfig.shopNovelUrl;
            break;

        case 4:
            url = AppConfig.shopComicUrl;
            break;

        case 3:
            url = AppConfig.shopMagazineUrl;
            break;

        case 2:
            url = AppConfig.shopBookUrl;
            break;

        default:
            url = AppConfig.shopHomeUrl;
            break;
        }
        webView.loadUrl(UrlUtils.buildUrl(this, url));
    }

    /**
     * These static helpers let other classes in the package drive the private tab methods and
     * clear the pending search flag.
     */
    static void switchTabOf(BookShopActivity activity, int tab)
    {
        activity.switchTab(tab);
    }

    static void loadTabUrlOf(BookShopActivity activity, int tab)
    {
        activity.loadTabUrl(tab);
    }

    static void clearSearchBookPending(BookShopActivity activity)
    {
        activity.searchBookPending = false;
    }

    /**
     * Whether the store page is in use, its web view holding the focus; a second tap on the tab
     * takes the focus off it before reloading.
     */
    boolean isWebTabActive()
    {
        return webView != null && webView.hasFocus();
    }

    /**
     * Returns true when the user id differs from lastTabUrl, and stores the new id in that case,
     * so a second call in the same pass returns false. For example, a stored null with a current
     * id gives true, and both null gives false. A restored instance always gets false.
     */
    private boolean hasTabUrlChanged()
    {
        boolean changed = false;
        if(!restoredState)
        {
            String userId = ReaderUtils.getUserId();
            if(userId != null)
            {
                if(!userId.equals(lastTabUrl))
                    changed = true;
            } else
            if(lastTabUrl != null)
                changed = true;
            if(changed)
                lastTabUrl = userId;
        } else
        {
            changed = false;
        }
        return changed;
    }

    @Override
    protected final WebGroup.InnerWebView createWebView()
    {
        // Returns the web view held by the shop_webview group, the same view onCreate stores in
        // webView.
        return ((WebGroup)findViewById(R.id.shop_webview)).getWebView();
    }

    @Override
    protected final void prepareBrowsing()
    {
        // The back view is shown or hidden based on the history position and the URL of
        // the current page.
        View view = findViewById(R.id.back);
        if(view != null)
        {
            // While the search web view is visible, the back view follows only the third-party
            // state: hidden while it shows, visible otherwise.
            if(isSearchWebVisible())
            {
                if(isThirdPartShowing())
                    view.setVisibility(View.GONE);
                else
                    view.setVisibility(View.VISIBLE);
            } else
            if(canGoBackFlag && webView.canGoBack() || getIntent().getBooleanExtra("HomeBack", false))
            {
                // History is read only when back is both allowed and possible, or when the intent
                // asked for HomeBack. A current page that is internal hides the back view.
                WebBackForwardList webbackforwardlist = webView.copyBackForwardList();
                if(webbackforwardlist != null)
                {
                    int currentIndex = webbackforwardlist.getCurrentIndex();
                    if(currentIndex > 0)
                    {
                        WebHistoryItem webhistoryitem = webbackforwardlist.getCurrentItem();
                        if(webhistoryitem != null)
                        {
                            String url = webhistoryitem.getUrl();
                            if(isInternalUrl(url))
                            {
                                showBackButtonFlag = false;
                                canGoBackFlag = true;
                                view.setVisibility(View.GONE);
                                return;
                            }
                            // On an error or blank page, judge by the page before it
                            if("file:///android_asset/NetConnectError.htm".equals(url) || "about:blank".equals(url))
                            {
                                // Safe because currentIndex > 0 is already checked, so currentIndex - 1 is at least 0.
                                WebHistoryItem previousItem = webbackforwardlist.getItemAtIndex(currentIndex - 1);
                                if(previousItem != null && isInternalUrl(previousItem.getUrl()))
                                {
                                    showBackButtonFlag = false;
                                    canGoBackFlag = true;
                                    view.setVisibility(View.GONE);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached when there is no usable history entry, the index is 0, or neither the
                // current page nor the one before it is internal; in all these cases the back view
                // is shown.
                showBackButtonFlag = true;
                view.setVisibility(View.VISIBLE);
            } else
            {
                // With no back path, the view is hidden and canGoBackFlag is set, so the next
                // check may consult the history.
                showBackButtonFlag = false;
                canGoBackFlag = true;
                view.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * A page reached by navigation is reloaded in place, and the next onResume is kept from
     * reloading the search view. On a tab's root page, which has no history, the tab is selected
     * again, which reloads its URL and clears history. While the third-party search shows, nothing
     * happens.
     */
    @Override
    protected final void reloadCurrentPage()
    {
        if(webView != null)
        {
            if(isSearchWebVisible())
            {
                if(!isThirdPartShowing())
                {
                    reloadOnResume2 = false;
                    super.reloadCurrentPage();
                }
            } else
            if(webView.canGoBack())
            {
                reloadOnResume2 = false;
                super.reloadCurrentPage();
            } else
            {
                switchTab(currentTab);
            }
        }
    }
    
    /**
     * Sends a URL through the shop client's override handling as if the page had navigated there.
     * It is ignored before onCreate sets up the client and after onDestroy clears webView.
     */
    public final void overrideUrlLoading(String url)
    {
        if(webClient != null && webView != null)
            webClient.shouldOverrideUrlLoading(webView, url);
    }
    
    @Override
    public ActivityType getActivityType()
    {
        return ActivityType.bookshop;
    }
    
    @Override
    public ActionHandler getNdActionHandler()
    {
        // navigator is created in onCreate before the client setup calls this method.
        return navigator.getActionHandler();
    }
    
    /**
     * Marks the next screen change as backward, then looks at the activity at index 1 of the
     * stack. If that activity is the bookshelf, this screen finishes; otherwise that activity's
     * class is started without history. With no such entry, nothing more happens.
     */
    @Override
    public final void handleBackNavigation()
    {
        ZoneTaskManager.getInstance().setBackNavigation(true);
        ActivityStack.getInstance();
        BaseActivity baseactivity = ActivityStack.getActivityAt(1);
        if(baseactivity != null)
        {
            if(baseactivity != null && (baseactivity instanceof BookShelfActivity))
                finish();
            else
                ReaderUtils.startActivityNoHistory(this, baseactivity.getClass());
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request 1000: go to the returned logout URL if it is a network URL. Otherwise reload the
        // page, and reset the tab if the user is now logged out. A missing intent counts as no URL.
        if(requestCode == 1000)
        {
            String logoutUrl = intent != null ? intent.getStringExtra("logout_url") : null;
            if(TextUtils.isEmpty(logoutUrl) || !URLUtil.isNetworkUrl(logoutUrl))
            {
                webView.reload();
                if(!SessionManager.isLoggedIn())
                    loadTabUrl(currentTab);
            } else
            {
                webView.loadUrl(logoutUrl);
            }
        } else
        if(requestCode == 1001)
        {
            // Request 1001 reloads a page reached by navigation. On a tab root, the tab is
            // selected again only if the user is now logged out.
            if(webView.canGoBack())
                webView.reload();
            else
            if(!SessionManager.isLoggedIn())
                switchTab(currentTab);
        } else
        if(requestCode == 10 && !isSearchWebVisible())
            prepareBrowsing();
        // Every result, including the ones handled above, still reaches the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    protected void onCreate(Bundle bundle)
    {
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reads the last launch time and the update interval to decide whether to raise the
        // refresh flags. For example, a missing timestamp reads as 0, which always raises them.
        SharedPreferences sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        long lastUpdate = sharedpreferences.getLong("last_update", 0L);
        long updateInterval = UpdateAlarmScheduler.getUpdateInterval();
        // Flag content for refresh on first run or once the update interval has passed
        if(System.currentTimeMillis() >= lastUpdate + updateInterval && lastUpdate > 0L || lastUpdate == 0L)
        {
            firstLaunch = true;
            forceRefreshChrome = true;
            forceRefreshFlag = true;
            forceRefresh = true;
        }
        // The timestamp is rewritten on every create, not only when a refresh was flagged, so the
        // interval counts from the latest launch.
        sharedpreferences.edit().putLong("last_update", System.currentTimeMillis()).commit();
        // Without the flag, initialTabIndex stays 0 and the bar starts on the home tab.
        boolean flag = getIntent().getBooleanExtra(tabIndexKey, false);
        if(flag)
            initialTabIndex = sharedpreferences.getInt(tabIndexKey, 0);
        setContentView(R.layout.shop_layout);
        // navigator must exist before getNdActionHandler is called during the client setup below.
        navigator = new InfoBrowserHelper(this);
        super.onCreate(bundle);
        if(bundle != null)
        {
            // A restored instance turns off user-change reloads in hasTabUrlChanged.
            restoredState = true;
            lastSelectIndex = bundle.getInt("last_select_index", 0);
        }
        webView = ((WebGroup)findViewById(R.id.shop_webview)).getWebView();
        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setSaveFormData(true);
        websettings.setSavePassword(false);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setAppCacheEnabled(true);
        websettings.setAppCachePath((new StringBuilder(String.valueOf(StoragePaths.getAppStorageDir()))).append(File.separator).append("temp").toString());
        websettings.setCacheMode(0);
        websettings.setDomStorageEnabled(true);
        // The client and chrome client are attached before the first loadUrl below, so that load
        // already goes through them.
        webClient = new ShopWebClient(this, this);
        webClient.setNdActionHandler(getNdActionHandler());
        webClient.setWebClientListener(webViewListener);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new ShopChromeClient(this));
        webView.setOnReloadListener(reloadListener);
        try
        {
            // A stored last URL takes priority. Otherwise currentTab, still 0 from the
            // constructor, loads the home URL. The switch has no case for 5, so search never loads
            // here.
            if(getLastUrl() != null)
                webView.loadUrl(getLastUrl());
            else
            {
                int i = currentTab;
                needsRefresh = true;
                switch(i)
                {
                case 0:
                    loadTabUrl(currentTab);
                    break;

                case 1:
                    loadTabUrl(currentTab);
                    break;

                case 2:
                    loadTabUrl(currentTab);
                    break;

                case 3:
                    loadTabUrl(currentTab);
                    break;

                case 4:
                    loadTabUrl(currentTab);
                    break;
                }
            }
        }
        catch(Exception exception)
        {
            // Any exception while loading hides the web view instead of ending onCreate.
            webView.setVisibility(View.GONE);
        }
        TabGroup tabgroup = (TabGroup)findViewById(R.id.top_table_group);
        // This order fixes the indices used by switchTab and loadTabUrl: 0 home, 1 novel, 2 book,
        // 3 magazine, 4 cartoon, and 5 a search icon with no text.
        tabgroup.setTabs(new TabItem[] {
            new TabItem(ApplicationInit.appContext.getString(R.string.label_home)), new TabItem(ApplicationInit.appContext.getString(R.string.label_novel)), new TabItem(ApplicationInit.appContext.getString(R.string.label_book)), new TabItem(ApplicationInit.appContext.getString(R.string.label_magazine)), new TabItem(ApplicationInit.appContext.getString(R.string.label_cartoon)), new TabItem(null, R.drawable.btn_shop_search_selector)
        });
        tabgroup.setTabDividerResource(R.drawable.title_center_separator, 2);
        tabgroup.setTabTextSize(19);
        tabgroup.setTabTitleColorStateListResource(R.color.book_shop_title_text_selector);
        tabgroup.setTabBackgroundResource(R.drawable.title_selector);
        tabgroup.setTabParams(-1, BitmapUtils.getResourceSize(R.drawable.shop_search_button).width + ReaderUtils.dpToPixels(14F), 1);
        tabgroup.setOnTabChangeListener(tabChangeListener);
        tabgroup.setClickAgainListener(clickAgainListener);
        tabgroup.setSelectedTabIndex(initialTabIndex, false);
        tabgroup.bringToFront();
        // The separate title bar is hidden, and the content is offset 40 dp from the top.
        findViewById(R.id.shop_titlebar).setVisibility(View.GONE);
        View shopContent = findViewById(R.id.shop_content);
        ((FrameLayout.LayoutParams)shopContent.getLayoutParams()).topMargin = ReaderUtils.dpToPixels(40F);
        // Update alarms are scheduled for indices 0 to 4.
        UpdateAlarmScheduler.scheduleUpdate(this, 0);
        UpdateAlarmScheduler.scheduleUpdate(this, 1);
        UpdateAlarmScheduler.scheduleUpdate(this, 3);
        UpdateAlarmScheduler.scheduleUpdate(this, 2);
        UpdateAlarmScheduler.scheduleUpdate(this, 4);
        AnalyticsHelper.startSession(this);
        // Back navigation slides in from the left. Otherwise the forward step is recorded and the
        // screen slides in from the right.
        if(ZoneTaskManager.getInstance().isBackNavigation())
        {
            overridePendingTransition(R.anim.slide_enter_left, R.anim.slide_exit_right);
        } else
        {
            ZoneTaskManager.getInstance().onForwardNavigation();
            overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_exit_left);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the reference lets overrideUrlLoading, reloadCurrentPage and onKeyDown see that
        // the view is gone.
        webView = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // MENU is not consumed. Any key other than BACK and MENU is swallowed by
        // returning true.
        if(keyCode != KeyEvent.KEYCODE_MENU)
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                // On the search view, BACK is consumed unless closeThirdPartOrReset returns true,
                // in which case it falls through to return false.
                if(isSearchWebVisible())
                {
                    if(!closeThirdPartOrReset())
                        return true;
                } else
                if(webView != null)
                {
                    String url = webView.getUrl();
                    // The main view steps back only from pages that are neither internal nor
                    // back-to-browser. From a network error page it goes back two entries instead
                    // of one.
                    if(!isInternalUrl(url) && !isBackToBrowserUrl(url) && webView.canGoBack())
                    {
                        if(isNetErrorPage(url))
                            webView.goBackOrForward(-2);
                        else
                            webView.goBack();
                        return true;
                    }
                } else
                if(!isInPandareaderActivityGroup())
                    finish();
            } else {
            	return true;
            }
        return false;
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A search_book intent selects the search tab and stops there, skipping the URL visit, the
        // pending action and the transition.
        if(intent.getBooleanExtra("search_book", false))
        {
            searchBookPending = true;
            TabGroup tabgroup = (TabGroup)findViewById(R.id.top_table_group);
            if(tabgroup != null)
                tabgroup.setSelectedTabIndex(5);
        } else
        {
            // A network code_visit_url is stored as the last URL. If the web view exists, the URL
            // is loaded in the main view, and the next resume's search reload is suppressed.
            String visitUrl = intent.getStringExtra("code_visit_url");
            if(!TextUtils.isEmpty(visitUrl) && URLUtil.isNetworkUrl(visitUrl))
            {
                setLastUrl(visitUrl);
                if(webView != null)
                {
                    if(isSearchWebVisible())
                        switchToMainWeb();
                    reloadOnResume2 = false;
                    webView.loadUrl(visitUrl);
                    prepareBrowsing();
                }
            }
            // A pending action is handled once and then cleared, so a later intent does not replay
            // it.
            if(ZoneTaskManager.getInstance().getPendingAction() != null)
            {
                NdActionHelper.create(this).handleUrlFlag(ZoneTaskManager.getInstance().getPendingAction(), false);
                ZoneTaskManager.getInstance().setPendingAction(null);
            }
            if(ZoneTaskManager.getInstance().isBackNavigation())
            {
                overridePendingTransition(R.anim.slide_enter_left, R.anim.slide_exit_right);
            } else
            {
                ZoneTaskManager.getInstance().onForwardNavigation();
                // Forward entry here uses in_from_left and out_to_right, unlike the slide
                // animations used in onCreate.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Keeps canGoBackFlag only while the back view is shown, and records the user id so
        // onResume can detect a login change.
        if(!showBackButtonFlag)
            canGoBackFlag = false;
        lastTabUrl = ReaderUtils.getUserId();
        AnalyticsHelper.stopSession(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A new DelayedHandler receives message 0 one second after every resume.
        DelayedHandler delayedhandler = new DelayedHandler(this);
        delayedhandler.sendEmptyMessageDelayed(0, 1000L);
        ZoneTaskManager.getInstance().setBackNavigation(false);
        // After a user change, the web view's cache is cleared without disk files and the current
        // tab is reloaded.
        if(hasTabUrlChanged())
        {
            webView.clearCache(false);
            loadTabUrl(currentTab);
        }
        // The search web view is reloaded only while it shows without the third-party state and no
        // explicit load preceded this resume.
        if(isSearchWebVisible() && !isThirdPartShowing())
        {
            if(reloadOnResume2 && hasTabUrlChanged())
                ((WebGroup)findViewById(R.id.search_webview)).getWebView().reload();
        }
        // Reset here so only the resume right after an explicit load skips the search reload.
        reloadOnResume2 = true;
        navigator.hideDownloadAnim();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        bundle.putInt("last_select_index", lastSelectIndex);
        // initialTabIndex goes to preferences rather than the bundle, so a later launch with the
        // tab_index flag can restore it.
        getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt(tabIndexKey, initialTabIndex).commit();
        super.onSaveInstanceState(bundle);
    }
    
    @Override
    public void onSkinChanged(boolean byShake)
    {
        // The back view state is recomputed before the base class applies the new skin.
        prepareBrowsing();
        super.onSkinChanged(byShake);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        return super.onTouchEvent(motionevent);
    }
}
