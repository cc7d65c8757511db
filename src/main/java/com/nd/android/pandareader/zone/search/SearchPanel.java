/*
 * Search page controller that keeps two overlapping views in sync: a list of history and
 * suggestions that follows the typed text, and a StyleLayout that shows server results for a
 * submitted keyword. Typing goes through SearchTextWatcher, which shows the list, fills it from
 * history and asks SearchLoader for suggestions after a short delay. A submit, from the confirm
 * button, the keyboard or a list tap, goes through search(), which records the keyword in
 * SearchHistoryDb and loads the result URL. The listener objects share this controller's
 * package-private fields. onCreate builds every view and the loader, and onStop releases the
 * loader.
 */
package com.nd.android.pandareader.zone.search;

import com.nd.android.pandareader.zone.thirdpart.SearchHistoryDb;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.view.StyleClickListener;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchPanel extends PageController {
	public static final String apiUrl = new StringBuilder(String.valueOf(ApplicationInit.panda3gUrl)).append("Service/Api.ashx?act=").toString();
	private static final String searchKey = "searchurl";
	EditText searchInput;
 	View clearButton;
	TextView confirmButton;
	ListView listView;
	/**
	 * Height of one list row in pixels, derived from 55 dp in onCreate.
	 */
	int itemHeight;
	/**
	 * Number of list rows that fit below the search bar, passed to limitItems wherever the list is
	 * filled.
	 */
	int itemsPerRow;
	SearchLoader loader;
	SearchAdapter adapter;
	
	private View rootView;
	private StyleLayout styleLayout;
	/**
	 * Last keyword whose results were loaded; a repeat search for it reloads instead of
	 * refetching.
	 */
	private String keyword;
	
	private StyleClickListener styleListener = new StyleClickHandler(this);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);
	private TextWatcher textWatcher = new SearchTextWatcher(this);
	private TextView.OnEditorActionListener editorListener = new EditorActionHandler(this);
	private View.OnClickListener clearListener = new ClearClickHandler(this);
	View.OnClickListener searchListener = new SearchClickHandler(this);
	View.OnClickListener cancelListener = new CancelClickHandler(this);
	EntryActionListener resultListener = new SearchResultListener(this);
	
	void setSearchText(String search) {
		if (searchInput != null) {
			searchInput.setText(search);
		}
	}
	
	/**
	 * Hides the keyboard and list first so the result layout is shown even when the search is
	 * skipped for empty text.
	 */
	void search(String search) {
		setInputFocus(false);
		setListVisible(false);
		setStyleLayoutVisible(true);
		if (!TextUtils.isEmpty(search) && styleLayout != null) {
			// Same keyword as the last search: refresh the existing layout and skip the history
			// write and URL rebuild.
			if (!TextUtils.isEmpty(keyword) && keyword.equals(search)) {
				styleLayout.reloadWithOptions(true, false, true);
			} else {
				// A history write failure is logged and does not stop the search from loading.
				SearchHistoryDb session = null;
				try {
					session = new SearchHistoryDb();
					session.openDatabase();
					session.saveSearch(search);
				} catch (Exception e) {
					LogUtils.error(e);
				} finally {
					if (session != null) {
						session.closeDatabase();
					}
				}
				keyword = search;
				// The single-argument URLEncoder.encode uses the platform default charset; for
				// example, "a b" becomes "a+b" in the KeyWord parameter.
				String url = new StringBuilder(String.valueOf(FormViewPool.getUrlByKey(searchKey)))
										.append("&KeyWord=")
										.append(URLEncoder.encode(search))
										.toString();
				styleLayout.loadByUrl(url);
			}
		}
	}
	
	void setStyleLayoutVisible(boolean visible) {
		if (styleLayout != null) {
			styleLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Despite its name, this only cancels the pending or running suggestion lookup for the given
	 * keyword; the watcher calls it with the previous keyword before scheduling a new one.
	 */
	void loadSuggestions(String keyword) {
		if (loader != null && !TextUtils.isEmpty(keyword)) {
			loader.cancelLoad(keyword, resultListener);
		}
	}
	
	void setListVisible(boolean visible) {
		if (listView != null) {
			listView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	final void setInputFocus(boolean setFocus) {
		if (searchInput != null) {
			if (setFocus) {
				searchInput.requestFocus();
				ReaderUtils.showSoftKeyboard(searchInput);
			} else {
				searchInput.clearFocus();
				ReaderUtils.hideSoftKeyboard(searchInput);
			}
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		
		// Setting the text fires the text watcher, which builds the adapter if needed and shows
		// the history list for empty input.
		setSearchText("");
		setInputFocus(true);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = View.inflate(activity, R.layout.label_search, null);
		rootView.setOnClickListener(new EmptyClickHandler(this));
		loader = SearchLoader.create();
		
		DisplayMetrics displayMetrics = ApplicationInit.appContext.getResources().getDisplayMetrics();
		int screenheight = displayMetrics.heightPixels;
		
		// On this one device model, 60 px is taken off the reported height before rows are
		// counted.
		if(Build.MODEL.equals("Kindle Fire")){
			screenheight = screenheight - 60;
		}
		
		int statusbarHeight = StatusBarUtil.getStatusBarHeight(activity);
		
		float valueInPixels = ReaderUtils.applyDimension(1, 98.0F);
		int searchItemoffsetY = (int) (valueInPixels + 0.5);
		valueInPixels = ReaderUtils.applyDimension(1, 55.0F);
		itemHeight = (int) (valueInPixels + 0.5);
		// Integer division truncates; for example, (1920 - 72 - 294) / 165 = 9 rows for a 1920 px
		// screen with a 72 px status bar and 98 dp and 55 dp converting to 294 and 165 px.
		itemsPerRow = (screenheight-statusbarHeight-searchItemoffsetY) /itemHeight;
		
		// A local variable with the same name as the loader field, used only as the data source
		// for the zone config and the style layout.
		NdDataLoader loader = new NdDataLoader();
		FormViewPool.loadZoneConfig(loader, null);
		
		styleLayout = (StyleLayout) rootView.findViewById(R.id.styleLayout);
		styleLayout.setStyleViewBuilder(new FormViewPool());
		styleLayout.setDataPullover(loader);
		styleLayout.setDrawablePullover(new DrawableCache());
		styleLayout.setOnStyleClickListener(styleListener);
		
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
		listView.setDivider(activity.getResources().getDrawable(R.drawable.line_rank_style_repeat));
		listView.setDividerHeight(0);
		listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(itemClickListener);
		// The list starts hidden; the text watcher makes it visible on the first text change.
		listView.setVisibility(View.GONE);
		
		clearButton = rootView.findViewById(R.id.clear);
		clearButton.setOnClickListener(clearListener);
		
		confirmButton = (TextView) rootView.findViewById(R.id.right);
		SkinManager.getInstance().applyTextSkin(confirmButton, false);
		
		searchInput = (EditText) rootView.findViewById(R.id.input);
		searchInput.addTextChangedListener(textWatcher);
		searchInput.setOnEditorActionListener(editorListener);
		// Runs the start logic once here, after the text watcher is attached, so the initial
		// history list is built right away.
		onStart();
	}
	
	@Override
	public final void setActive(boolean active) {
		super.setActive(active);
		
		SkinManager.getInstance().applySkin(confirmButton, 8, false);
		SkinManager.getInstance().applySkin(styleLayout, 128, false);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current keyword is written to the outgoing bundle.
		if (outState != null && !TextUtils.isEmpty(keyword)) {
			// Nothing is written before the first search sets keyword.
			outState.putString("keyword", keyword);
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		// After release the loader drops every message, so suggestions stop until a new loader is
		// created in onCreate.
		if (loader != null) {
			loader.release();
		}
	}
	
	@Override
	public final View getContentView() {
		return rootView;
	}
}
