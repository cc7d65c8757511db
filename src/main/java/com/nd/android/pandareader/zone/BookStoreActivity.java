/*
 * Book store screen that shows server-configured tabs over a StyleLayout, with a search panel on
 * top. onCreate restores the selected tab from saved state or the intent. It then builds the view
 * pool and the data and drawable loaders, starts loading the zone configuration through
 * StoreEventListener, and wires the views. The static helpers take the activity as an argument and
 * reach its package-visible fields: tabGroup, styleLayout, zoneConfig, tabIndex, tabEntries,
 * container, layoutHint and searchController. Listener classes change these fields as tabs, hints
 * and styles are clicked. initTabs builds the tab bar from zoneConfig once the configuration is
 * there, and the search hint helpers move the content margins to show or hide the hint bar.
 */
package com.nd.android.pandareader.zone;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.page.PageFactory;
import com.nd.android.pandareader.skin.SkinChangedEvent;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.search.SearchPanel;
import com.nd.android.pandareader.zone.style.BaseStyleActivity;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.view.StyleClickListener;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.AbstractNdFrameData;
import com.nd.netprotocol.NdZoneConfigData;

public class BookStoreActivity extends BaseStyleActivity {
	/**
	 * Key used for the selected tab in the instance bundle, the launching intent and the "setting"
	 * preferences.
	 */
	private static String tabIndexKey = "tab_index";

	private FormViewPool styleViewBuilder;
	private NdDataLoader dataPullover;
	private DrawableCache drawablePullover;

	private FrameLayout rootView;

	///////////////////////////////////////////////

	TabGroup tabGroup;
	StyleLayout styleLayout;
	NdZoneConfigData zoneConfig;
	/**
	 * Index into tabEntries and the tab bar; the last slot is the search button, which has no
	 * entry.
	 */
	int tabIndex;
	
	/**
	 * One slot longer than the configured tab list; the trailing slot stays null for the search
	 * button.
	 */
	AbstractNdFrameData.FrameTabEntity tabEntries[];

	///////////////////////////////////////////////

	View container;
	View layoutHint;
	private View inputHint;
	private View rightHint;
	PageController searchController;

	private View.OnClickListener hintClickListener = new StoreHintClickListener(this);
	TabChangeListener tabChangeListener = new StoreTabChangeListener(this);
	OnTabClickAgainListener tabClickAgainListener = new StoreTabClickAgainListener(this);

	private StyleClickListener styleClickListener = new StoreStyleClickListener(this);

	// -----------------------------------------------------------------------

	static void showSearchPanel(BookStoreActivity activity) {
		// Does nothing until onCreate has created the panel.
		if (activity.searchController != null) {
			activity.searchController.showView();
			activity.searchController.onViewShown();
		}
	}

	static void handleAction(BookStoreActivity activity, String action) {
		NdActionHelper.searchBook(action, new NdActionCallback(activity));
	}

	static void hideSearchHint(BookStoreActivity activity) {
		if (activity.layoutHint != null) {
			activity.layoutHint.setVisibility(View.GONE);
		}
		// With the hint hidden, the style content moves to the top of its frame and the container
		// moves down by syt_connent_top.
		if (activity.styleLayout != null) {
			ViewGroup.LayoutParams layoutParams = activity.styleLayout.getLayoutParams();
			if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
				params.topMargin = 0;
				activity.styleLayout.setLayoutParams(params);
			}
		}
		if (activity.container != null) {
			ViewGroup.LayoutParams layoutParams = activity.container.getLayoutParams();
			if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
				params.topMargin = (int) activity.getResources().getDimension(R.dimen.syt_connent_top);
				activity.container.setLayoutParams(params);
			}
		}
	}

	static void showSearchHint(BookStoreActivity activity) {
		if (activity.layoutHint != null) {
			activity.layoutHint.setVisibility(View.VISIBLE);
		}
		if (activity.styleLayout != null) {
			ViewGroup.LayoutParams layoutParams = activity.styleLayout.getLayoutParams();
			if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
				// Adds a 2-unit gap below syt_connent_top; adding 0.5 before the int cast rounds
				// to nearest, so a converted 3.4 becomes 3 and 3.6 becomes 4.
				params.topMargin = (int) activity.getResources().getDimension(R.dimen.syt_connent_top)
						+ (int) (ReaderUtils.applyDimension(1, 2.0F) + 0.5);
				activity.styleLayout.setLayoutParams(params);
			}
			// String concatenation, so the key is the API URL with "5003" appended; it loads the
			// hint content for the current tab.
			String hintKey = SearchPanel.apiUrl + 5003;
			activity.styleLayout.loadByAction(activity.tabIndex, hintKey);
		}
		if (activity.container != null) {
			ViewGroup.LayoutParams layoutParams = activity.container.getLayoutParams();
			if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
				// Example: if applyDimension gives 70.5 for 47, adding 0.5 gives 71.
				params.topMargin = (int) (ReaderUtils.applyDimension(1, 47.0F) + 0.5);
				activity.container.setLayoutParams(params);
			}
		}
	}

	static void initTabs(BookStoreActivity activity) {
		TabItem[] tabItems = null;
		// Without any frames tabItems stays null and the tab bar is hidden below.
		if (activity.zoneConfig != null && activity.zoneConfig.frameList != null
				&& !activity.zoneConfig.frameList.isEmpty()) {
			int frameCount = activity.zoneConfig.frameList.size();
			for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
				AbstractNdFrameData.FrameEntity entity =
						(AbstractNdFrameData.FrameEntity) activity.zoneConfig.frameList.get(frameIndex);
				// Only the first non-empty frame provides the tabs; the break skips the rest.
				if (entity != null && !entity.isEmpty()) {
					int tabCount = entity.frameTabList.size();
					// one extra slot at the end for the search button
					tabItems = new TabItem[tabCount + 1];
					activity.tabEntries = new AbstractNdFrameData.FrameTabEntity[tabCount + 1];
					// A null entry leaves its TabItem slot null as well.
					for (int index = 0; index < tabCount; index++) {
						activity.tabEntries[index] = (AbstractNdFrameData.FrameTabEntity) entity.frameTabList.get(index);
						if (activity.tabEntries[index] != null) {
							tabItems[index] = new TabItem(activity.tabEntries[index].title);
						}
					}
					break;
				}
			}
		}
		if (activity.tabGroup != null) {
			if (tabItems != null) {
				// Fills the extra last slot with an icon-only search tab.
				tabItems[tabItems.length - 1] = new TabItem(null, R.drawable.btn_shop_search_selector);
				activity.tabGroup.setTabs(tabItems);
				activity.tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
				activity.tabGroup.setTabTextSize(19);
				activity.tabGroup.setTabTitleColorStateListResource(R.color.book_shop_title_text_selector);
				activity.tabGroup.setTabBackgroundResource(R.drawable.title_selector);
				activity.tabGroup.setTabParams(-1, -1, 1);
				activity.tabGroup.setOnTabChangeListener(activity.tabChangeListener);
				activity.tabGroup.setClickAgainListener(activity.tabClickAgainListener);
				// false is passed along with the restored tabIndex when the selection is set.
				activity.tabGroup.setSelectedTabIndex(activity.tabIndex, false);
			} else {
				activity.tabGroup.setVisibility(View.GONE);
			}
		}
		// Called even when the tab bar was hidden or is null.
		SkinManager.getInstance().applySkin(activity.tabGroup);
	}

	// -----------------------------------------------------------------------

	public final void goBack() {
		// The first back step closes an open search panel.
		if (searchController != null && searchController.isViewShown()) {
			searchController.hideView();

		} else if (tabIndex < tabEntries.length && tabEntries[tabIndex] !=  null
				|| tabGroup == null) {

			if (styleLayout != null) {
				styleLayout.reload(true, false);
			}

		} else {
			tabGroup.setSelectedTabIndex(0);
		}
	}

	// -----------------------------------------------------------------------

	@Override
	public final void onRefresh(boolean force, boolean backgound) {
		super.onRefresh(force, backgound);
		
		if (styleLayout != null) {
			styleLayout.reload(force, backgound);
		}
	}

	// -----------------------------------------------------------------------

	@Override
	public void finish() {
		super.finish();
	}

	// -----------------------------------------------------------------------

	public View getRootView() {

		return rootView;
	}

	// -----------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_book_store);
		
		// Inside the Pandareader activity group the root view is inflated on its own, apart from
		// the content view.
		if (isInPandareaderActivityGroup()) {
			rootView = (FrameLayout)View.inflate(this, R.layout.layout_book_store, null);
		} else {
			setContentView(R.layout.layout_book_store);
			rootView = (FrameLayout)this.findViewById(R.id.root_view_id);
		}

		// A saved bundle takes priority over the launching intent; both default to tab 0.
		if (savedInstanceState != null) {
			tabIndex = savedInstanceState.getInt(tabIndexKey, 0);
		} else {
			tabIndex = getIntent().getIntExtra(tabIndexKey, 0);
		}

		// /////////////////////////////////////////////////////
		styleViewBuilder = new FormViewPool();
		dataPullover = new NdDataLoader();
		drawablePullover = new DrawableCache();

		// Starts loading the zone configuration; StoreEventListener receives the result for this
		// activity.
		FormViewPool.loadZoneConfig(dataPullover, new StoreEventListener(this, (byte) 0));
		// ///////////////////////////////////////////////////

		if (rootView != null) {
			// All views are looked up in rootView, which is the separately inflated copy when
			// running inside the activity group.
			tabGroup = (TabGroup)rootView.findViewById(R.id.top_table_group);

			container = rootView.findViewById(R.id.container);

			layoutHint = rootView.findViewById(R.id.layout_hint);
			layoutHint.setOnClickListener(hintClickListener);

			inputHint = rootView.findViewById(R.id.input_hint);
			inputHint.setOnClickListener(hintClickListener);


			rightHint = rootView.findViewById(R.id.right_hint);

			styleLayout = (StyleLayout)rootView.findViewById(R.id.style_content);
			styleLayout.setOnStyleClickListener(styleClickListener);
			styleLayout.setStyleViewBuilder(styleViewBuilder);		
			styleLayout.setDrawablePullover(drawablePullover);
			styleLayout.setDataPullover(dataPullover);
			styleLayout.setFristStyleViewTopPandding(ReaderUtils.dpToPixels(14.0F));
		}

		// Creates the search panel once, attaches it to rootView and starts it hidden.
		if (this.searchController == null) {
			this.searchController = PageFactory.createAndAttach(SearchPanel.class, this,
					this.getIntent().getExtras(), this.rootView);
			this.searchController.hideView();
		}
	}

	// -----------------------------------------------------------------------

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases pooled views and pending or cached drawables, and drops the references so they
		// are not used after destroy.
		if (styleViewBuilder != null) {
			styleViewBuilder.clearRecycledViews();
			styleViewBuilder = null;

		}
		if (drawablePullover != null) {
			drawablePullover.clearPending();
			drawablePullover.clearCaches();
			drawablePullover = null;
		}
	}

	// -----------------------------------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the search panel first; otherwise false is returned so the key is not
			// marked as handled.
			if (searchController != null && searchController.isViewShown()) {
				searchController.hideView();

			} else {

				Activity activity = getParent();
				// Under a Pandareader parent the activity stays open and the parent handles back.
				if (activity != null && activity instanceof Pandareader) {
					processed = false;
				} else {
					this.finish();
					processed = false;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// the menu key is consumed here
		} else {
			processed = super.onKeyDown(keyCode, event);
		}

		return processed;
	}

	// -----------------------------------------------------------------------

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	// -----------------------------------------------------------------------

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tab is saved both to "setting" preferences and to the bundle, so it survives a
		// restart and a recreate.
		SharedPreferences settings = this.getSharedPreferences("setting", Service.MODE_PRIVATE);
		settings.edit().putInt(tabIndexKey, tabIndex).commit();
		outState.putInt(tabIndexKey, tabIndex);
		super.onSaveInstanceState(outState);
	}

	// ------------------------------------------------------------

	@Override
	public void onSkinChanged(boolean isFirst) {
		
		super.notifySkinChanged();

		// Sends the skin change event to rootView, then tells the search panel whether this is the
		// first skin change.
		SkinManager.getInstance().sendEvent(SkinChangedEvent.class, rootView);

		if (searchController != null) {
			searchController.setActive(isFirst);
		}
	}

}
