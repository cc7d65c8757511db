/*
 * Hosts the app's main screen as an activity group: a loading view, a four-tab bar, a sliding side
 * menu and a container for the child activity of the selected tab. onCreate shows the loading view
 * or skips it when the saved state says the shell was already built, and message 1100 (via
 * refreshShelf or mainHandler) then builds the menu, tabs and panel once. The static instance, set
 * in onCreate and cleared in onDestroy, lets static helpers and child activities reach the shell.
 * Key and touch dispatch are blocked while the loading view is visible, and back presses close the
 * menu or exit on a quick second press. An "intent_url" extra from the launch or a new intent
 * switches to the store tab and is consumed by openBookStoreTab.
 */
package com.nd.android.pandareader.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.AbstractActivityGroup;
import com.nd.android.pandareader.AdaptConfig;
import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ad.AdManager;
import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.RecordCountTask;
import com.nd.android.pandareader.bookshelf.UserInfo;
import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.TrackingProxy;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.guide.GuideCallback;
import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideRecord;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareader.common.guide.ShelfGuideActivity;
import com.nd.android.pandareader.common.view.DrawablePosition;
import com.nd.android.pandareader.common.view.MenuPanelListener;
import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.SlidingMenuController;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.event.EventDispatcher;
import com.nd.android.pandareader.zone.BookStoreActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.task.SessionLoadTask;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.InitPrefs;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Pandareader extends AbstractActivityGroup {

	/**
	 * Set in onCreate and cleared in onDestroy; the static helpers below act on it, so it is null
	 * before the first creation and after destruction.
	 */
	public static Pandareader instance;
	/**
	 * Restored from saved state; when true, onCreate hides the loading view and sends 1100 at once
	 * instead of waiting on loadingHandler. onDestroy resets it.
	 */
	public static boolean	alreadyCreated;
	private static String alreadyCreatedKey = "pandareader_already_created";
	
	static String tabIndexKey = "tab_index";
	
	public static boolean enabled = false;
	
	ViewGroup panelShell;
	ListView menuList;
	PageSize menuBackground;
	boolean menuOpen;
	private long lastBackPressTime;
	
	List menuItems;
	
	SlidingMenuController menuPanelController;
	TabGroup tabGroup;
	
	/**
	 * Taken from the "intent_url" extra; "BOOK_SHOP" opens the store, any other value opens
	 * StyleActivity with that URL, and openBookStoreTab clears it once used.
	 */
	String pendingUrl = null;
	boolean tabSwitchPending = false;
	/**
	 * Returned by getGroupId, kept across recreation via onSaveInstanceState, and selected when
	 * the tabs are built unless a pending URL forces tab 1.
	 */
	int savedTabIndex = 0;
	
	/**
	 * Shows the zero_screen guide step only when neither the shelf nor the last guide step has
	 * been shown yet.
	 */
	public static void getStackKey(){
		if(!GuideManager.isShown(GuideStep.shelf)
				&&!GuideManager.isShown(GuideStep.last))
			GuideManager.show(instance, GuideStep.zero_screen);
	}
	
	@Override
	public final int getGroupId() {
		return savedTabIndex;
	}

	/**
	 * Only a child activity whose parent is this shell is affected; any other activity, or a shell
	 * whose tabs are not built yet, is left as is.
	 */
	public static void setTabGroupVisibility(Activity activity, int visibility){
		if(activity != null) {
			Activity parent = activity.getParent();
			if (parent != null && parent instanceof Pandareader) {
				if(((Pandareader) parent)
						.tabGroup != null) {
					((Pandareader) parent).tabGroup
							.setVisibility(visibility);
				}
			}
		}
	}
	
	/**
	 * Tab 2 falls back to the default account icon when logged out or when it is the selected tab;
	 * otherwise user info is refetched if it is missing, belongs to another account or counts no waiting
	 * records (as login fills it).
	 */
	public static void refreshAccountTab(){
		if(instance != null && instance.tabGroup != null){
			if(!SessionManager.isLoggedIn() || instance.tabGroup.getSelectedTabIndex() == 2){
				instance.tabGroup.setTabCompoundDrawable(
						2, DrawablePosition.TOP, R.drawable.tab_accout_selector);
			}
			else{
				UserInfo user = SessionManager.getUserInfo();
				if(user == null || TextUtils.isEmpty(user.account)
						|| !user.account.equals(ReaderUtils.getCurrentAccount()) || user.messageCount == 0)
					new RecordCountTask(new UserInfoCallback()).execute("");
			}
		}
	}
	
	public static void exitApp() {
		AdManager.reset();
		// The size is read once before the loop, so each activity on the stack at that moment is
		// popped exactly once even as the stack shrinks.
		int count = ActivityStack.getInstance().size();
		for (int i = 0; i < count; i++) {
			BaseActivity activity = ActivityStack.getInstance().removeTopActivity();
			if (activity != null) {
				activity.finish();
			}
		}
		// the shell is an activity group, never on the stack
		if (instance != null) {
			instance.finish();
		}
		// Reader and analytics static state is reset only after every activity has been finished.
		NdbBookReader.reset();
		AnalyticsHelper.resetInitFlag();
	}

	// 1100 builds the shell (menu, tabs, side panel); 1101-1104 are follow-up actions
	static void handleMainMessage(Pandareader pandareader, int what) {
		if(what == 1100)
		{
			// guideShown later makes postDelayedRefresh skip its refresh message.
			if(AdaptConfig.getInstance().isGuideShownOnce() && GuideRecord.getInstance().isCompleted())
				pandareader.guideShown = true;
			
			// Ten fixed entries; their order matters because the app recommendation entry at index
			// 7 is later removed by position.
			ShelfMenuItem[] items = new ShelfMenuItem[10];
			ShelfMenuItem localFileItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.localfile),
					R.drawable.shelf_menu_file_selector, (byte) 0);
			// Each listener is wrapped by TrackingProxy with an event code and label, and the
			// result is cast back to the click listener type the menu expects.
			localFileItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new FileBrowserListener(pandareader), AnalyticsHelper.eventCode10002, AnalyticsHelper.shelfMenuLocal);
			items[0] = localFileItem;
			ShelfMenuItem historyItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.pandereader_label_history_or_mark),
					R.drawable.shelf_menu_bookmark_selector, (byte) 0);
			historyItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new FavoritesListener(pandareader), AnalyticsHelper.eventCode10005, AnalyticsHelper.shelfMenuBookmark);
			items[1] = historyItem;
			ShelfMenuItem favoriteItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.myfavorite),
					R.drawable.shelf_menu_favorite_selector, (byte) 0);
			favoriteItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new AccountListener(pandareader), AnalyticsHelper.eventCode10006, AnalyticsHelper.shelfMenuFavorite);
			items[2] = favoriteItem;
			ShelfMenuItem shareItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.shakeshare_in_label),
					R.drawable.shelf_menu_share_selector, (byte) 0);
			shareItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new ZoneListener(pandareader), AnalyticsHelper.eventCode10003, AnalyticsHelper.shelfMenuShare);
			items[3] = shareItem;
			ShelfMenuItem wifiItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.title_wifi_transfer),
					R.drawable.shelf_menu_wifi_selector, (byte) 0);
			wifiItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new FileTransferListener(pandareader), AnalyticsHelper.eventCode10004, AnalyticsHelper.shelfMenuWifi);
			items[4] = wifiItem;
			ShelfMenuItem syncItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.syn_label_setting),
					R.drawable.shelf_menu_sync_selector, (byte) 0);
			syncItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new SyncListener(pandareader), AnalyticsHelper.eventCode10025, AnalyticsHelper.shelfAutoSyncSettings);
			items[5] = syncItem;
			ShelfMenuItem pluginItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.pandereader_label_plugin_center),
					R.drawable.shelf_menu_plugin_selector, (byte) 0);
			pluginItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new PlugInListener(pandareader), AnalyticsHelper.eventCode10005, AnalyticsHelper.shelfMenuBookmark);
			items[6] = pluginItem;
			ShelfMenuItem appRecommendItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.menu_app_recommend),
					R.drawable.shelf_menu_app_ad_selector, (byte) 0);
			appRecommendItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new ShowInfoListener(pandareader), AnalyticsHelper.eventCode10007, AnalyticsHelper.shelfMenuRecommend);
			items[7] = appRecommendItem;
			ShelfMenuItem settingItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.common_label_system_setting),
					R.drawable.shelf_menu_setting_selector, (byte) 0);
			settingItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new SettingListener(pandareader), AnalyticsHelper.eventCode10008, AnalyticsHelper.shelfMenuSettings);
			items[8] = settingItem;
			ShelfMenuItem aboutItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.about),
					R.drawable.shelf_menu_about_selector, (byte) 0);
			aboutItem.clickListener = (AdapterView.OnItemClickListener) new TrackingProxy()
					.wrap(pandareader, new AboutAction(pandareader), AnalyticsHelper.eventCode10009, AnalyticsHelper.shelfMenuAbout);
			items[9] = aboutItem;
			
			ShelfMenuItem[] allItems;
			// this device model gets an extra exit entry
			if(Build.MODEL.equals("M040"))
			{
				// The copy is one longer so the exit entry lands at index 10, after all ten
				// standard entries; it gets no tracking wrapper.
				allItems = new ShelfMenuItem[items.length + 1];
				for(int i = 0; i < items.length; i++)
				{
					allItems[i] = items[i];
				}
				int length = items.length;
				ShelfMenuItem exitItem = new ShelfMenuItem(pandareader, pandareader.getString(R.string.button_exit),
						R.drawable.shelf_menu_exit_selector, (byte) 0);
				exitItem.clickListener = new ExitMenuListener(pandareader);
				allItems[length] = exitItem;
			}
			else
			{
				allItems = items;
			}
			pandareader.menuItems = new ArrayList<>();
			pandareader.menuItems.addAll(Arrays.asList(allItems));
			// remove(7) drops the app recommendation entry in both layouts, since the extra exit
			// entry is appended after it; with 11 entries the list becomes 10 and exit stays last.
			if(!AdaptConfig.getInstance().isAppRecommendEnabled())
				pandareader.menuItems.remove(7);
			
			// The selected background's size sets the menu panel width further down.
			pandareader.menuBackground = BitmapUtils.getResourceSize(R.drawable.shelf_menu_bg_selected);
			// A missing session is loaded in the background, with SessionLoadCallback notified
			// when done.
			if(SessionManager.getSession() == null)
				new SessionLoadTask(pandareader.getBaseContext(), new SessionLoadCallback(pandareader)).execute("");
			
			pandareader.panelShell = (ViewGroup) pandareader.findViewById(R.id.panel_shell);
			pandareader.tabGroup = (TabGroup) pandareader.findViewById(R.id.tab_group);
			pandareader.tabGroup.setTopMargin(ReaderUtils.dpToPixels(2.0F));
			pandareader.tabGroup.setBackgroundResource(R.drawable.tab_bar_bg);
			// Tab order fixes the indices used elsewhere: 0 shelf, 1 shop, 2 account, 3 last.
			pandareader.tabGroup.setTabs(new TabItem(pandareader.getString(R.string.label_bookcase),
					R.drawable.tab_shelf_selector),
					new TabItem(pandareader.getString(R.string.pad_text_shop),
					R.drawable.tab_shop_selector),
					new TabItem(pandareader.getString(R.string.usergrade_label),
					R.drawable.tab_accout_selector),
					new TabItem(pandareader.getString(R.string.label_last),
					R.drawable.tab_last_selector));
			pandareader.tabGroup.setTabTitleColorStateListResource(R.color.tab_title_state_list);
			pandareader.tabGroup.setThumbDrawableResource(R.drawable.tab_thumb_bg);
			pandareader.tabGroup.setOnTabChangeListener(pandareader.tabChangeListener);
			pandareader.tabGroup.setClickAgainListener(pandareader.clickAgainListener);
			// A pending URL selects the shop tab and posts message 0 to shelfHandler after 500 ms;
			// otherwise the saved tab is selected.
			if(pandareader.pendingUrl != null)
			{
				pandareader.shelfHandler.sendEmptyMessageDelayed(0, 500L);
				pandareader.tabGroup.setSelectedTabIndex(1, false);
			}
			else
			{
				pandareader.tabGroup.setSelectedTabIndex(pandareader.savedTabIndex, false);
			}
			// Tab 3 is highlighted and gets its own title colour list, set after the shared one so
			// it overrides it.
			pandareader.tabGroup.highlightTab(3);
			pandareader.tabGroup.setTabTitleColorStateListResource(3, R.color.tab_last_title_state_list);
			
			pandareader.menuList = (ListView) pandareader.findViewById(R.id.list_menu);
			pandareader.menuList.setOnItemClickListener(pandareader.itemClickListener);
			pandareader.menuList.setAdapter(new MenuAdapter(pandareader));
			pandareader.findViewById(R.id.panel_menu).getLayoutParams().width = pandareader.menuBackground.width;
			// Passes the static instance, which onCreate has already set to this activity.
			EventDispatcher.getInstance().setActivity(instance);
			// The controller slides the main panel against the menu panel and reports changes to
			// panelListener.
			pandareader.menuPanelController = new SlidingMenuController(pandareader.findViewById(R.id.panel_main),
					pandareader.findViewById(R.id.panel_menu));
			pandareader.menuPanelController.setPanelListener(pandareader.panelListener);
			// a first start with no books opens the guide; when it closes (1220) the shelf's guide follows
			if(pandareader.showWelcome)
			{
				clearShowWelcome(pandareader);
				pandareader.startActivityForResult(new Intent(pandareader, ShelfGuideActivity.class), 1220);
			}
		}
		else if(what == 1101)
		{
			// 1101 returns to the shelf tab, only once the tabs exist.
			if(pandareader.tabGroup != null)
				pandareader.tabGroup.setSelectedTabIndex(0);
		}
		else if(what == 1102)
		{
			// 1102 closes the menu only if it is open and the controller has been built.
			if(pandareader.menuOpen && pandareader.menuPanelController != null)
				pandareader.menuPanelController.toggle(false);
		}
		else if(what == 1103)
		{
			// 1103 is sent when the welcome guide (request 1220) returns, so the shelf guide
			// follows it.
			GuideManager.showWithCallback(instance, GuideStep.shelf, pandareader.guideCallback);
		}
		else if(what == 1104)
		{
			exitApp();
		}
	}
	
	/**
	 * startTime is -1 after this call instead of the creation timestamp.
	 */
	static void resetStartTime(Pandareader pandareader) {
		pandareader.startTime = -1L;
	}
	
	static void clearShowWelcome(Pandareader pandareader) {
		pandareader.showWelcome = false;
	}
	
	static void openBookStoreTab(Pandareader pandareader) {
		// A pending URL takes priority; it is cleared after use so a later tab change does not
		// reopen it.
		if(pandareader.pendingUrl != null)
		{
			if(pandareader.pendingUrl.equals("BOOK_SHOP"))
			{
				pandareader.openActivity(BookStoreActivity.class, 537001984);
			}
			else
			{
				Bundle bundle = new Bundle();
				bundle.putString("code_visit_url", pandareader.pendingUrl);
				bundle.putBoolean("from_book_shop", true);
				pandareader.openActivityByName(null, StyleActivity.class, bundle, 4194304);
			}
			pandareader.pendingUrl = null;
		}
		else if(!pandareader.getActivityNameStack(pandareader.getGroupId() + 1000).isEmpty())
		{
			pandareader.showCurrent();
		}
		else
		{
			new Bundle().putBoolean(tabIndexKey, pandareader.restored);
			pandareader.openActivity(BookStoreActivity.class, 537001984);
		}
	}
	
	static void clearTabSwitchPending(Pandareader pandareader) {
		pandareader.tabSwitchPending = false;
	}
	
	@Override
	public void onSkinChanged(boolean flag) {
		// The menu rows are redrawn so they pick up the new skin; nothing happens before the menu
		// is built.
		if(menuList != null && menuList.getAdapter() != null)
		{
			MenuAdapter adapter
				= (MenuAdapter)menuList.getAdapter();
			adapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Selects the saved tab when loading, otherwise the tab that matches the
	 * current child activity.
	 */
	@Override
	public final void onStackChanged(boolean isLoading) {
		super.onStackChanged(isLoading);
		if(isLoading == true)
		{
			if(tabGroup != null){
				tabGroup.setSelectedTabIndex(savedTabIndex);
			}
		}
		else
		{
				Activity activity = getCurrentActivity();
				if(activity != null && tabGroup != null)
				{
					if(activity instanceof BookShelfActivity) {
						tabGroup.setSelectedTabIndex(0, false, true);
					} else if(activity instanceof BookStoreActivity || activity instanceof StyleActivity) {
						tabGroup.setSelectedTabIndex(1, false, true);
					} else if(activity instanceof UserGradeActivity) {
						tabGroup.setSelectedTabIndex(2, false, true);
					}
				}
		}
	}


	@Override
	protected final ViewGroup createContainer(){
		// panelShell stays null until message 1100 has looked it up.
		return panelShell;
	}
	
	public final boolean toggleMenu(boolean closeImmediate)
	{
		// menuOpen changes only when the controller exists and the checkPair test passes;
		// otherwise the previous state is returned.
		if(menuPanelController != null && ReaderUtils.checkPair(menuPanelController.hashCode(), 200))
			menuOpen = menuPanelController.toggle(closeImmediate);
		return menuOpen;
	}

	public final boolean isMenuOpen() {
		return menuOpen;
	}

	/**
	 * Called once the first books are loaded: the loading view goes away and the shell is built.
	 */
	final void refreshShelf(int what) {
		// what is normally 1100, which builds the shell once the loading view is gone.
		findViewById(R.id.loading).setVisibility(View.GONE);
		mainHandler.sendEmptyMessage(what);
	}
	
	/**
	 * Receives message 0 after 100 ms from onCreate when the shell was not already created.
	 */
	private Handler loadingHandler = new RefreshHandler(this);
	
	private Handler mainHandler = new MainHandler(this);
	
	/**
	 * Receives message 0 on pause, for a pending URL and from postDelayedRefresh.
	 */
	Handler shelfHandler = new ShelfHandler(this);
	
	private NdDataLoader sessionCache;
	
	boolean showWelcome;
	boolean guideShown;
	public static TextView topTextView;
	
	/**
	 * Set at creation and set to -1 by resetStartTime.
	 */
	long startTime;
	
	/**
	 * True only when onCreate received saved state.
	 */
	boolean restored;
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		this.lastBackPressTime = 0;
		instance = this;
		guideShown = false;
		
		if(android.os.Build.MODEL.equals("M040")){
			ReaderUtils.hideSmartBar(getWindow().getDecorView());
		}
	    
		// The welcome guide is due when InitPrefs.isInitial is false for the version string and
		// there are no local books.
		showWelcome = !InitPrefs.isInitial(getString(R.string.version)) && !BookFileUtils.hasLocalBooks(this);

		ReaderUtils.applyWindowStyle(getWindow());
		// setFlags changes only the bits in the mask, so this clears FLAG_FULLSCREEN on the
		// window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        super.onCreate(savedInstanceState);
        // Read before the layout is built so message 1100 can route the first tab to the shop.
        pendingUrl = getIntent().getStringExtra("intent_url");
        setContentView(R.layout.layout_shell);
        
        if(savedInstanceState != null)
        {
        	alreadyCreated = savedInstanceState.getBoolean(alreadyCreatedKey, false);
        	savedTabIndex = savedInstanceState.getInt(tabIndexKey);
        	restored = true;
        }
       
        // On the first run "isFirstInstall" is missing, so autoUpdate becomes true and false is
        // written back; later starts read false.
        SharedPreferences sharedPreferences = getSharedPreferences("PushInfo", MODE_PRIVATE);
		ApplicationInit.autoUpdate =  sharedPreferences.getBoolean("isFirstInstall", true);

		if (ApplicationInit.autoUpdate) {
			sharedPreferences.edit().putBoolean("isFirstInstall", false).commit();
		}
		
		// getIdentifier returns 0 when no drawable named loading_logo exists, leaving the default
		// logo shown.
		int loadingLogoResId = getResources().getIdentifier("loading_logo", "drawable", getPackageName());
		if(loadingLogoResId > 0){
			findViewById(R.id.loading).setBackgroundResource(loadingLogoResId);
			findViewById(R.id.image_logo).setVisibility(View.GONE);
		}
        
        // A fresh start shows the loading view and waits on loadingHandler; a recreated shell
        // builds its UI at once.
        if(!alreadyCreated)
        {
	        findViewById(R.id.loading).setVisibility(View.VISIBLE);
	        loadingHandler.sendEmptyMessageDelayed(0, 100);
        }
	    else
	    {
	    	findViewById(R.id.loading).setVisibility(View.GONE);
	    	mainHandler.sendEmptyMessage(1100);
	    }
	    
	    sessionCache = new NdDataLoader();
	    FormViewPool.loadZoneConfig(sessionCache, null);
	    
        // The daily push is rescheduled only when the config enables special sort.
        if(AdaptConfig.getInstance().isSpecialSortEnabled())
        	DailyPushScheduler.rescheduleDailyPush();
	    
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the loading view is visible, keys are not consumed here and go to no child.
		if(findViewById(R.id.loading).getVisibility() == View.VISIBLE)
			return false;
		
		Activity current = getCurrentActivity();
		// Back with the menu open is always consumed; the menu is closed only when the shelf is
		// the current child.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& isMenuOpen())
		{
			
			int[] location = new int[2];
			menuList.getLocationOnScreen(location);
			if(current instanceof BookShelfActivity)
			{
				{
					toggleMenu(true);
				}
			}
			return true;
		}
		else if((event.getKeyCode() == KeyEvent.KEYCODE_MENU )
				&& current != null && current instanceof BookShelfActivity)
		{
			// The menu key toggles only on ACTION_DOWN, but the matching ACTION_UP is consumed too
			// so it never reaches the child.
			if(event.getAction() == KeyEvent.ACTION_DOWN)
				toggleMenu(true);
			return true;
		}
		
		if(current != null && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// The child gets the back press first; if it consumes it, the press stops here.
			boolean consumed = current.onKeyDown(event.getKeyCode(), event);
			if(!consumed && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				boolean guideConsumed = true;
				// On the account page, consumeWizardClick decides whether the press counts toward
				// exiting; false skips the exit timing.
				if(current instanceof UserGradeActivity){
					UserGradeActivity ugActivity = (UserGradeActivity) current;
					guideConsumed = ugActivity.consumeWizardClick();
				}
				
				// a second back press within two seconds exits the app
				if(guideConsumed){
					// Example: a press at 0 ms sets the time and shows the tip, one at 1500 ms
					// exits, and one at 2500 ms would only restart the two-second window.
					if(System.currentTimeMillis() - lastBackPressTime < 2000){
						lastBackPressTime = 0;
						exitApp();
					} else {
						lastBackPressTime = System.currentTimeMillis();
						ToastUtil.show(R.string.exit_tip);
					}
				}
				
				return true;
			}
			else
				return true;
		}
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches are ignored while the loading view is visible.
		if(findViewById(R.id.loading).getVisibility() == View.VISIBLE)
			return false;
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(isMenuOpen() && menuList != null)
			{
				int[] location = new int[2];
				menuList.getLocationOnScreen(location);
				// A touch left of the menu list's screen x closes the menu and is consumed.
				if(event.getX() < location[0])
				{
					toggleMenu(true);
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void finish() {
		super.finish();
		LogUtils.logMessage("$$  finish activity: " + getClass().getSimpleName());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1240 starts a background sync only when logged in; otherwise it falls through to
		// the superclass.
		if(requestCode == 1240 
				&& SessionManager.isLoggedIn()){
			new Thread(SynchroManager.createSyncRunnable()).start();
		}
		else if(requestCode == 1220){
			mainHandler.sendEmptyMessage(1103);
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing these makes static helpers do nothing and makes the next creation show the
		// loading view again.
		instance = null;
		alreadyCreated = false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new intent.
		setIntent(intent);
		pendingUrl = getIntent().getStringExtra("intent_url");
		if(!TextUtils.isEmpty(pendingUrl)){
			if(menuOpen)
				toggleMenu(false);
			// Before the tabs exist, only pendingUrl is kept and message 1100 picks it up.
			if(tabGroup != null){
				tabSwitchPending = true;
				tabGroup.setSelectedTabIndex(1);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Posts a shelf refresh after two seconds and lets postDelayedRefresh work again.
		shelfHandler.sendEmptyMessageDelayed(0, 2000);
		
		this.guideShown = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key that reaches the shell itself.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(findViewById(R.id.loading).getVisibility() == View.VISIBLE)
			return false;
		return super.onTouchEvent(event);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Marks the shell as created so a recreated instance skips the loading view.
		outState.putBoolean(alreadyCreatedKey, true);
		outState.putInt(tabIndexKey, savedTabIndex);
		super.onSaveInstanceState(outState);
	}
	
	public final void postDelayedRefresh(){
		// Skipped while guideShown is true; message 0 carries arg1 and arg2 of 1 and goes out
		// after 100 ms.
		if(!guideShown)
			shelfHandler.sendMessageDelayed(shelfHandler.obtainMessage(0,
				1, 1), 100);
	}
	
	/**
	 * Listeners are created with the activity and attached to the menu, panel, guide and tabs
	 * during message 1100.
	 */
	AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(this);
	
	MenuPanelListener panelListener = new PanelListener(this);
	GuideCallback guideCallback = new ShelfGuideCallback(this);
	TabChangeListener tabChangeListener = new TabSelectListener(this);
	OnTabClickAgainListener clickAgainListener = new ClickAgainListener(this);
}
