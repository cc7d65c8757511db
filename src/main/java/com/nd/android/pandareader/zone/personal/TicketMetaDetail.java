/*
 * Shows two tabs of ticket data: the first tab holds a title, a link caption and two WebViews
 * filled from request 1006, and the second holds a paged list filled from request 1007. Changing
 * tabs sets tab to 1 or 4 and calls resetTabPanel, which shows that tab's panel, feeds any cached
 * response to a TicketPullDataListener, and submits a network task when the cache is missing or
 * expired. Each response goes through the listener to updateTabPanel and then refreshViewComplete.
 * Both tabs share one in-flight future, and isOverdue flags mark a refresh so the list is replaced
 * rather than appended to.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.personal.adapter.TicketAdapter;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMonthTicketData;
import com.nd.netprotocol.NdMyTicketData;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class TicketMetaDetail extends MetaDetail {
	
	/**
	 * Indexes that TabGroup reports; tabChangeListener maps index 0 to tab code 1 and index 1 to
	 * tab code 4.
	 */
	public static final int TAG_TAB_FRIST = 0;
	public static final int TAG_TAB_SECOND = 1;
	
	/**
	 * One listener per request id, but both route through the same updateTabPanel, which branches
	 * on the id it is given.
	 */
	TicketPullDataListener mMyTicketPullDataListener;
	TicketPullDataListener mMonthTicketPullDataListener;
	
	private NdMyTicketData ndMyTicketData;
	NdMonthTicketData ndMonthTicketData;
	
	private TabGroup tabGroup;
	protected ViewGroup panelMetaDetail;
	
	//打榜鲜花
	private View panel_first;
	private RefreshGroup rg_first;
	/**
	 * Set during a pull-to-refresh or when the cache file has expired, and cleared by every
	 * response, success or error.
	 */
	boolean isOverdue_first;
	private TextView tv_title;
	private TextView tv_url;
	private WebView webContent;
	private WebView webFooter;
	/**
	 * Becomes true after the first good 1006 response, so later failures keep the old content
	 * visible and only show a toast.
	 */
	private boolean hasContent;
	
	private ScrollView sv_more;
	
	//历次月票数据
	private View panel_forth;
	private RefreshGroup rg_forth;
	/**
	 * When true at response time, updateTabPanel clears entryList_forth before appending and
	 * re-attaches the adapter, so a refresh replaces the list.
	 */
	boolean isOverdue_forth;
	
	ListView lv_forth;
	LinearLayout footer_forth;
	
	TicketAdapter adapter_forth;
	/**
	 * Handed to adapter_forth in initData; updateTabPanel fills it and then notifies the adapter.
	 */
	private ArrayList entryList_forth;
	/**
	 * pageIndex is the last page requested: it is raised before a scroll-triggered load and
	 * lowered on failure, so the next scroll asks for the same page again.
	 */
	BaseNdData.Pagination pageInfo_forth;
	
	/**
	 * Single task shared by both tabs; each new request cancels or replaces it, and onScroll only
	 * loads more while it is null or done.
	 */
	Future future;
	/**
	 * Tab code, 1 for the first tab and 4 for the second; 0 until a tab is chosen.
	 */
	int tab;
	
	public TicketMetaDetail() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		// State is reset first, then the views are built, and the first tab is selected last, once
		// tabGroup and both panels exist.
		initData();
		
		initView();
		
		if(tabGroup != null){
			tabGroup.setSelectedTabIndex(TAG_TAB_FRIST);
		}
		
	}

	private void initData(){
		ndMyTicketData = null;
		ndMonthTicketData = null;
		
		mDrawablePullover = new DrawableCache();
		mMyTicketPullDataListener = new TicketPullDataListener();
		mMonthTicketPullDataListener = new TicketPullDataListener();
		
		//鲜花
		isOverdue_first = false;
		hasContent = false;
				
		//历次月票
		pageInfo_forth = new BaseNdData.Pagination();
		// Pages count from 1; only page 1 is ever written to or read from the cache file.
		pageInfo_forth.pageIndex = 1;
		
		entryList_forth = new ArrayList();
				
		adapter_forth = new TicketAdapter(activity);
		adapter_forth.setDrawablePullover(mDrawablePullover);
		adapter_forth.setEntryList(entryList_forth);
				
		isOverdue_forth = false;
	}
	
	private void initView(){
		
		panelMetaDetail = (ViewGroup) View.inflate(activity, R.layout.usergrade_type_3, null);
		
		tabGroup = (TabGroup)panelMetaDetail.findViewById(R.id.tabGroup);
		tabGroup.setTabs(new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_ticket_first)),
							new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_ticket_forth)));
		tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
		tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		tabGroup.setTabBackgroundResource(R.drawable.title_selector);
		tabGroup.setOnTabChangeListener(tabChangeListener);
		
		SkinManager.getInstance().register(tabGroup);
		
		//鲜花
		panel_first = panelMetaDetail.findViewById(R.id.panel_first);
		panel_first.setVisibility(View.INVISIBLE);
		tv_title = (TextView)panelMetaDetail.findViewById(R.id.tv_title);
		tv_url = (TextView)panelMetaDetail.findViewById(R.id.url);
		
		//鲜花之刷新
		rg_first = (RefreshGroup)panelMetaDetail.findViewById(R.id.rg_first);
		rg_first.setMode(3);
		rg_first.hideErrorView();		
		rg_first.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Any running task, from either tab, is cancelled before the refresh starts, so
				// only one response is in flight.
				if (future != null && !future.isDone()) {
					future.cancel(true);
					future = null;
				}
				
				if (mMetaDetailPullover != null) {
					mMetaDetailPullover.cancel();
				}
				
				isOverdue_first = true;
				
				String url = MetaDetailHelper.getUrl(1006, metaEntry, null);
				String path = mMetaDetailPullover.buildCacheFilePath(RequestType.QT, 1006, null, null);
				
				// Passing the cache path means the refreshed response lands in the same file that
				// resetTabPanel later reads.
				future =  mMetaDetailPullover.submitTask(RequestType.QT,
						1006,
						url,
						NdMyTicketData.class,
						null,
						path, 
						mMyTicketPullDataListener, true);
			}
			
			@Override
			public void onScrollChanged(int state) {
				
			}
		});
		
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		webContent = new WebView(ApplicationInit.appContext);
		((LinearLayout)panelMetaDetail.findViewById(R.id.panel_content)).addView(webContent,params);
		setWebView(webContent);
		
		webFooter = new WebView(ApplicationInit.appContext);
		((LinearLayout)panelMetaDetail.findViewById(R.id.panel_footer)).addView(webFooter,params);
		setWebView(webFooter);
		
		sv_more = (ScrollView)panelMetaDetail.findViewById(R.id.sv_more);
		sv_more.setVisibility(View.GONE);
		
		//历次月票之列表
		panel_forth = panelMetaDetail.findViewById(R.id.panel_forth);
		panel_forth.setVisibility(View.INVISIBLE);
				
		lv_forth = (ListView)panelMetaDetail.findViewById(R.id.lv_forth);
		lv_forth.setSelector(activity.getResources().getDrawable(R.color.transparent));
		lv_forth.setDivider(activity.getResources().getDrawable(R.color.transparent));
		lv_forth.setDividerHeight(0);
		lv_forth.setFadingEdgeLength(0);
		lv_forth.setCacheColorHint(0x00000000);
		lv_forth.setFastScrollEnabled(true);
		lv_forth.setOnScrollListener(onScrollListener_forth);
		lv_forth.setOnItemClickListener(onItemClickListener);
		lv_forth.setFooterDividersEnabled(true);
		lv_forth.setVisibility(View.GONE);
		
		footer_forth = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
	
		//历次月票之刷新
		rg_forth = (RefreshGroup)panelMetaDetail.findViewById(R.id.rg_forth);
		rg_forth.setMode(3);
		rg_forth.hideErrorView();		
		rg_forth.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (future != null && !future.isDone()) {
					future.cancel(true);
					future = null;
				}
				
				if (mMetaDetailPullover != null) {
					mMetaDetailPullover.cancel();
				}
				
				// A fresh Pagination restarts at page 1, and isOverdue_forth makes updateTabPanel
				// drop the old entries when the response arrives.
				pageInfo_forth = new BaseNdData.Pagination();
				pageInfo_forth.pageIndex = 1;
				isOverdue_forth = true;
				
				ContentValues contentValues = getContentValues(pageInfo_forth.pageIndex);
				
				String url = MetaDetailHelper.getUrl(1007, metaEntry, contentValues);
				String path = mMetaDetailPullover.buildCacheFilePath(RequestType.QT, 1007, null, contentValues);
				// pageIndex was just set to 1, so the cache path is always passed here.
				future = mMetaDetailPullover.submitTask(RequestType.QT,
					    					  1007,
					    					  url,
					    					  NdMonthTicketData.class,
					    					  null,
					    					  pageInfo_forth.pageIndex == 1 ? path : null, 
					    					  mMonthTicketPullDataListener, true);
			}
			
			@Override
			public void onScrollChanged(int state) {
				
			}
		});
		
	}

	/**
	 * Stops the header refresh of the panel that is not shown: switching to tab 4 while rg_first
	 * is refreshing completes rg_first, while rg_forth is left running.
	 */
	private void forceRefreshComplete() {
		if (rg_first != null && rg_first.isHeaderViewRefresh() && this.tab != 1) {
			rg_first.doHeaderViewRefreshComplete();
		}
		
		if (rg_forth != null && rg_forth.isHeaderViewRefresh() && this.tab != 4) {
			rg_forth.doHeaderViewRefreshComplete();
		}
	}
	
	/**
	 * For page 3 this yields pi=3 and ps=20; the same values go into the cache path, so each page
	 * has its own cache key.
	 */
	final ContentValues getContentValues(int pageIndex) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("pi", pageIndex);
		contentValues.put("ps", 20);

		return contentValues;
	}
	
	@Override
	public void validate(int id) {
		super.validate(id);
		
		switch (id) {	
			case 1006:
				if (rg_first != null && !rg_first.isHeaderViewRefresh()) {
					rg_first.doHeaderViewRefresh();
				}
				break;
			case 1007:
				if (rg_forth != null && !rg_forth.isHeaderViewRefresh()) {
					rg_forth.doHeaderViewRefresh();
				}
				break;
		default:
			break;
		}
	}
	
	/**
	 * Runs after every response, success or error: it ends the header animation and clears the
	 * matching overdue flag.
	 */
	final void refreshViewComplete(int id){
		switch (id) {
		case 1006:
			if (rg_first != null && rg_first.isHeaderViewRefresh()) {
				rg_first.doHeaderViewRefreshComplete();
			}
			isOverdue_first = false;
			break;
		case 1007:
			if (rg_forth != null && rg_forth.isHeaderViewRefresh()) {
				rg_forth.doHeaderViewRefreshComplete();
			}
			isOverdue_forth = false;
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Cancels outstanding work, hides both panels, then shows only the panel for tab and loads it
	 * if it holds no data yet.
	 */
	final void resetTabPanel(){
		hideWaitting();
		
		if (mMetaDetailPullover != null) {
			// The pullover is cancelled only while the waiting indicator is up.
			if (isWaitting()) {
				mMetaDetailPullover.cancel();
			}
		}

		if (future != null) {
			future.cancel(true);
			future = null;
		}
		
		panel_first.setVisibility(View.INVISIBLE);
		panel_forth.setVisibility(View.INVISIBLE);
		switch (tab) {
			//鲜花
			case 1:{
				
				forceRefreshComplete();
							
				panel_first.setVisibility(View.VISIBLE);
				
				// Cached data is shown at once through the listener; a network task follows only
				// if there is no cache or it has expired, so stale content stays visible while it
				// reloads.
				if (ndMyTicketData == null) {
					String path = mMetaDetailPullover.buildCacheFilePath(RequestType.QT, 1006, null, null);
					
					NdMyTicketData cache = (NdMyTicketData)mMetaDetailPullover.parseResponse(RequestType.QT,NdMyTicketData.class,path);
					
					if (mMyTicketPullDataListener != null && null != cache) {
						mMyTicketPullDataListener.onPulled(1006, cache, null);
					}
					isOverdue_first = mMetaDetailPullover.isExpired(path);
					
					//如果改URL的缓存数据为空或者过期,就需要发送Task
					if (cache == null || isOverdue_first) {
						String url = MetaDetailHelper.getUrl(1006, metaEntry, null);
			
						future = mMetaDetailPullover.submitTask(RequestType.QT,
												  1006,
												  url,
												  NdMyTicketData.class,
												  null,
												  path, 
												  mMyTicketPullDataListener, true);
						
						showWaitting();
					}
				}
				break;
			}
			
			//历次月票
			case 4:{
			forceRefreshComplete();
			
				panel_forth.setVisibility(View.VISIBLE);
			
				// Loads only when the list is empty, so returning to this tab keeps entries
				// already loaded.
				if (entryList_forth == null || (entryList_forth != null && entryList_forth.isEmpty())) {
					ContentValues contentValues = getContentValues(pageInfo_forth.pageIndex);
					String path = mMetaDetailPullover.buildCacheFilePath(RequestType.QT,1007, null, contentValues);
					
					NdMonthTicketData cache = (NdMonthTicketData)mMetaDetailPullover.parseResponse(RequestType.QT,NdMonthTicketData.class,path);
					
					if (mMonthTicketPullDataListener != null && cache != null) {
						mMonthTicketPullDataListener.onPulled(1007, cache, null);
					}
					
					isOverdue_forth = mMetaDetailPullover.isExpired(path);
					if (cache == null || isOverdue_forth) {
						String url = MetaDetailHelper.getUrl(1007, metaEntry, contentValues);
			
						future = mMetaDetailPullover.submitTask(RequestType.QT,
												  1007,
												  url,
												  NdMonthTicketData.class,
												  null,
												  pageInfo_forth.pageIndex == 1 ? path : null, 
												  mMonthTicketPullDataListener, true);
					    
						showWaitting();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Routes a response by id; every branch ends by clearing the overdue flag and future so a new
	 * request can start.
	 */
	final void updateTabPanel(int id, BaseNdData object) {
		switch (id) {	
			case 1006:
				// A null or wrongly typed response counts as a failure.
				if (object == null || !(object instanceof NdMyTicketData)) {
					showErrorView(id);
					isOverdue_first = false;
					future = null;
					break;
				}
				
				ndMyTicketData = (NdMyTicketData) object;
				// Any resultState other than 10000 is an error, even though ndMyTicketData has
				// already been replaced.
				if (((NdMyTicketData)ndMyTicketData).resultState != 10000) {
					showErrorView(id);
					isOverdue_first = false;
					future = null;
					break;
				}

				if (rg_first != null && rg_first.isErrorViewShow()) {
					rg_first.hideErrorView();
				}
				
				if (sv_more != null) {
					sv_more.setVisibility(View.VISIBLE);
				}
				
				hasContent = true;
				
				if (ndMyTicketData.head != null) {
					if (tv_title != null) {
						tv_title.setText(ndMyTicketData.head.title);
					}
					
					if("MI 1SC".equals(android.os.Build.MODEL)) {
						//MI 1SC特殊处理
						tv_url.setSingleLine(false);
					}
					
					CaptionTextHelper.apply(activity, tv_url, ndMyTicketData.head.url, null);
				}
				
				if (webContent != null) {
					// The HTML is loaded with an empty base URL, as UTF-8.
					webContent.loadDataWithBaseURL("", ndMyTicketData.content, "text/html", "utf-8", "");
				}
				
				if (webFooter != null) {
					webFooter.loadDataWithBaseURL("", ndMyTicketData.footer, "text/html", "utf-8", "");
				}				
				
				isOverdue_first = false;
				future = null;
				break;
				
			case 1007:
				if (object == null || !(object instanceof NdMonthTicketData)) {
					// Rolls the page back on a bad response: a failed page 3 sets pageIndex to 2,
					// so the next scroll retries page 3.
					if (pageInfo_forth != null && pageInfo_forth.pageIndex > 1) {
						pageInfo_forth.pageIndex--;
					}
					showEmptyView(id);
					isOverdue_forth = false;
					future = null;
					break;
				}
				
				ndMonthTicketData = (NdMonthTicketData) object;
				if (((NdMonthTicketData)ndMonthTicketData).resultState != 10000) {
					showErrorView(id);
					isOverdue_forth = false;
					future = null;
					break;
				}
				
				// An empty page shows the empty message only when nothing is listed yet; otherwise
				// existing rows stay.
				if (ndMonthTicketData.entryList == null || ndMonthTicketData.entryList.isEmpty()) {
					showEmptyView(id);
					isOverdue_forth = false;
					future = null;
					break;
				}

				if (rg_forth != null && rg_forth.isErrorViewShow()) {
					rg_forth.hideErrorView();
				}
				
				// Copies the server's paging so pageNum bounds further loads.
				pageInfo_forth.setPageInfo(ndMonthTicketData.pageInfo);
				
				if (lv_forth != null) {
					lv_forth.setVisibility(View.VISIBLE);
				}
				
				if (entryList_forth != null) {
					
					if (isOverdue_forth) {
						entryList_forth.clear();
					}
					
					// New entries equal to ones already listed are dropped: with A and B listed
					// and a page of B and C, only C is appended.
					if (!entryList_forth.isEmpty()) {
						ArrayList temp = new ArrayList();
						for (NdMonthTicketData.Entry entry : (ArrayList<NdMonthTicketData.Entry>) ndMonthTicketData.entryList) {
							if (entry != null) {
								if (entryList_forth.contains(entry)) {
									temp.add(entry);
									continue;
								}
							}
						}
						
						ndMonthTicketData.entryList.removeAll(temp);
					}
					
					entryList_forth.addAll(ndMonthTicketData.entryList);
				}
				
				if (pageInfo_forth != null) {
					// The footer stays while pages remain: pageIndex 2 of pageNum 5 shows it, 5 of
					// 5 hides it.
					if (pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
						showFooterView(lv_forth, footer_forth);
					} else {
						hideFooterView(lv_forth, footer_forth);
					}
				}
				
				// After a refresh the adapter is attached again, so the list rebinds from its
				// start.
				if (isOverdue_forth && lv_forth != null && adapter_forth != null) {
					lv_forth.setAdapter(adapter_forth);
				}
				
				// On the first successful load the adapter is attached if the list has none yet.
				if (lv_forth != null && lv_forth.getAdapter() == null && adapter_forth != null && !adapter_forth.isEmpty()) {
					lv_forth.setAdapter(adapter_forth);
				}

				if (adapter_forth != null) {
					adapter_forth.notifyDataSetChanged();
				}
				isOverdue_forth = false;
				future = null;
				break;
		}
	}
	
	/**
	 * Each WebView draws in a software layer, uses UTF-8 as its default encoding and has
	 * JavaScript enabled.
	 */
	private void setWebView(WebView webView) {
		if(webView != null){
			ReaderUtils.setLayerTypeSafe(webView, View.LAYER_TYPE_SOFTWARE);
			webView.setBackgroundColor(ApplicationInit.appContext.getResources().getColor(R.color.common_background));
			webView.setHorizontalScrollBarEnabled(false);	
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setFocusable(true);
			webView.requestFocus();
			WebSettings webSettings = webView.getSettings();
			webSettings.setDefaultTextEncodingName("utf-8");
	    	webSettings.setJavaScriptEnabled(true);
		}
	}
	
	/**
	 * Only id 1007 has an empty state; it hides the list and shows the none message only when no
	 * entries are present.
	 */
	private void showEmptyView(int id) {
		switch (id) {	
		case 1007:
			if (entryList_forth == null || (entryList_forth != null && entryList_forth.isEmpty())) {
				if (lv_forth != null) {
					lv_forth.setVisibility(View.GONE);
				}
				
				if (rg_forth != null) {
					rg_forth.setErrorMessage(activity.getString(R.string.meta_ticket_none));
					rg_forth.showErrorView();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * For 1006 the content is hidden only if none was ever shown; for 1007 the page is rolled back
	 * and the list hidden only when empty. Both show a network toast.
	 */
	final void showErrorView(int id) {
		switch (id) {
		case 1006:
			if (!hasContent) {
				if (sv_more != null) {
					sv_more.setVisibility(View.GONE);
				}
				
				if (rg_first != null) {
					rg_first.resetErrorMessage();
					rg_first.showErrorView();
				}
			}
			ToastUtil.show(R.string.meta_network_error);
			break;
		case 1007:
			// Errors from onError and from a bad resultState both land here, so the page rollback
			// covers them too.
			if (pageInfo_forth != null && pageInfo_forth.pageIndex > 1) {
				pageInfo_forth.pageIndex--;
			}
			if (entryList_forth == null || (entryList_forth != null && entryList_forth.isEmpty())) {
				if (lv_forth != null) {
					lv_forth.setVisibility(View.GONE);
				}
				
				if (rg_forth != null) {
					rg_forth.resetErrorMessage();
					rg_forth.showErrorView();
				}
			}
			ToastUtil.show(R.string.meta_network_error);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The second tab also clears ndMonthTicketData before resetTabPanel; entryList_forth is kept,
	 * so its rows survive.
	 */
	private TabChangeListener tabChangeListener = new TabChangeListener() {
		@Override
		public void onTabChanged(TabGroup tabGroup, int tabIndex) {
			switch(tabIndex) {
			case TAG_TAB_FRIST:
				tab = 1;
				resetTabPanel();	
				break;
			case TAG_TAB_SECOND:
				tab = 4;
				ndMonthTicketData = null;
				resetTabPanel();	
				break;
           }
		}
	};
	
	private AbsListView.OnScrollListener onScrollListener_forth = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Loads the next page only when no task is running, pages remain, and the last visible
			// position reaches the count getTotalCount returns.
			if (totalItemCount > 0) {
				if (future == null || (future != null && future.isDone())) {	
					if (pageInfo_forth != null) {
						if (pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
							if (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_forth, footer_forth)) {
								// The index is raised before the request, and a failure lowers it
								// again; the null path leaves later pages uncached.
								pageInfo_forth.pageIndex++;
								
								String url = MetaDetailHelper.getUrl(1007, metaEntry, getContentValues(pageInfo_forth.pageIndex));
								
								future = mMetaDetailPullover.submitTask(RequestType.QT,
										  1007,
										  url,
										  NdMonthTicketData.class,
										  null,
										  null, 
										  mMonthTicketPullDataListener, true);
							}
						}
					}
				}
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			// The adapter is told the scroll state; once scrolling stops, images are shown for
			// every visible row through mDrawablePullover.
			TicketAdapter adapter = (TicketAdapter) adapter_forth;
			
			if (adapter != null) {
				adapter.setScrollState(scrollState);
			}
			
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getChildCount() > 0 && mDrawablePullover != null) {
				int first = view.getFirstVisiblePosition();
				int last = view.getLastVisiblePosition();
				
				// last is included, so the bottom visible row is redrawn too.
				for (int i = first; i <= last; i++) {
					// getChildAt takes an index relative to the first visible row, hence i -
					// first.
					View convertView = view.getChildAt(i - first);
					
					if (convertView != null) {
						Object object = convertView.getTag();
						
						if (object != null && object instanceof ViewHolder) {
							mDrawablePullover.display(null, (ViewHolder) object);
						}
					}
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			Object tag = v.getTag();
			
			// Opens the clicked entry's actionUrl through metaAction when the row holds a
			// TicketViewHolder.
			if (tag != null && tag instanceof TicketAdapter.TicketViewHolder) {
				TicketAdapter.TicketViewHolder holder = (TicketAdapter.TicketViewHolder) tag;
				
				if (holder != null && holder.entry != null) {
					metaAction(activity, holder.entry.actionUrl, true);
				}
			}
		}
	};
		
	@Override
	public void remuse() {
		super.remuse();
	}
	
	@Override
	public void pause() {
		super.pause();
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		// Removes the footer, drops both WebViews when panelMetaDetail holds them directly,
		// cancels the running task and releases the pullover.
		if (lv_forth != null && footer_forth != null && lv_forth.indexOfChild(footer_forth) > 0) {
			lv_forth.removeFooterView(footer_forth);
			footer_forth = null;
		}
		
		if (panelMetaDetail != null && webContent != null && panelMetaDetail.indexOfChild(webContent) >= 0) {
			panelMetaDetail.removeView(webContent);
			webContent = null;
		}
		
		if (panelMetaDetail != null && webFooter != null && panelMetaDetail.indexOfChild(webFooter) >= 0) {
			panelMetaDetail.removeView(webFooter);
			webFooter = null;
		}
		
		if (future != null && !future.isDone()) {
			future.cancel(true);
		}

		if (mMetaDetailPullover != null) {
			mMetaDetailPullover.release();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}
	
	@Override
	public void skinChanged() {
		super.skinChanged();
	}
	
	@Override
	public Meta getMeta() {
		return Meta.ticket;
	}

	@Override
	public View getView() {
		return panelMetaDetail;
	}
	
	/**
	 * Both paths hide the waiting indicator; on success updateTabPanel runs before
	 * refreshViewComplete, and on error the refresh ends before the error view shows.
	 */
	class TicketPullDataListener implements PullListener {
		@Override
		public void onError(int id, int httpStatusCode, RequestFlag flag) {
			hideWaitting();
			refreshViewComplete(id);
			showErrorView(id);
		}

		/**
		 * Also called directly by resetTabPanel with cached data and a null flag.
		 */
		public void onPulled(int id, BaseNdData object, RequestFlag flag) {
			hideWaitting();
			updateTabPanel(id, object);
			refreshViewComplete(id);
		}

		@Override
		public void onPulled(int id, Object object, RequestFlag flag) {
			// Any object that is not a BaseNdData makes this cast throw ClassCastException.
			this.onPulled(id, (BaseNdData) object, flag);
		}
	}
	
}
