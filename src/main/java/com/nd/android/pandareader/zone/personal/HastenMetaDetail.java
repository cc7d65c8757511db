/*
 * Drives a three-tab panel for update reminders. The first tab shows the coin balance, a
 * two-column grid of exchange tiers and a button that spends the chosen tier; the second and third
 * tabs show paged lists. Tab changes go through resetTabPanel, which loads each tab from the cache
 * or the network. Data for all three tabs comes back through HastenPullDataListener into
 * updateTabPanel and refreshViewComplete, and failures go to showErrorView. Request codes 1008,
 * 1009 and 1010 stand for the three tabs, while the field tab holds 1, 2 or 4 for them. Requests
 * share one future field and mMetaDetailPullover, and both resetTabPanel and each pull-to-refresh
 * cancel them before starting anew.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.personal.adapter.HastenAdapter;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMyUrgeInfoData;
import com.nd.netprotocol.NdResultData;
import com.nd.netprotocol.NdUrgeUpdateData;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Uses activity, metaEntry, mMetaDetailPullover, mDrawablePullover, showWaitting, hideWaitting and
 * metaAction, none of which are declared here, so they come from MetaDetail.
 */
public class HastenMetaDetail extends MetaDetail
{
	/**
	 * These are tab indexes as reported by TabGroup; onTabChanged turns them into the tab codes 1,
	 * 2 and 4.
	 */
	public static final int TAG_TAB_FRIST = 0;
	public static final int TAG_TAB_SECOND = 1;
	public static final int TAG_TAB_THIRD = 2;
	
	/**
	 * This is the root view inflated in initView and returned by getView; every other view field
	 * is looked up inside it.
	 */
	protected View panelMetaDetail;
	
	private TabGroup tabGroup;
	private View panel_first;
	private Button btn_bottom;
	
	private TextView tv_exchange;
	private Button btn_recharge;
	
	private TextView title;
	private TextView url;
	
	LinearLayout table_exchange;
	private TextView tv_description;
	private ScrollView sv_more;
	private RefreshGroup rg_first;
	
	private View panel_second;
	ListView lv_second;
	LinearLayout footer_second;
	private RefreshGroup rg_second;
	
	private View panel_forth;
	ListView lv_forth;
	LinearLayout footer_forth;
	private RefreshGroup rg_forth;
	
	/**
	 * This holds the last tier-info response. resetTabPanel loads tab one only while it is null,
	 * so after a success, switching back keeps the shown data.
	 */
	private NdMyUrgeInfoData ndMyUrgeInfoData;
	/**
	 * These are the exchange tiers shown in the grid; createTableLayout rebuilds the grid from
	 * this list.
	 */
	private ArrayList entryList_first;
	/**
	 * When true, the next 1008 response replaces entryList_first instead of appending to it. It is
	 * set by pull-to-refresh or an expired cache and cleared after each response.
	 */
	boolean isOverdue_first;
	
	/**
	 * This is the paging state of the second tab. pageIndex starts at 1, scrolling advances it, a
	 * refresh resets it and an error steps it back.
	 */
	BaseNdData.Pagination pageInfo_second;
	private ArrayList entryList_second;
	HastenAdapter adapter_second;
	/**
	 * When true, the next 1009 response clears the list and sets the adapter again, rather than
	 * appending.
	 */
	boolean isOverdue_second;	
	/**
	 * This holds the last list response from whichever of tabs two and three answered last, and is
	 * cleared on switching to either of them.
	 */
	NdUrgeUpdateData ndUrgeUpdateData;
	
	BaseNdData.Pagination pageInfo_forth;
	private ArrayList entryList_forth;
	HastenAdapter adapter_forth;
	boolean isOverdue_forth;	
	
	/**
	 * This is the handle of the latest submitted request. Scroll paging only starts a new page
	 * while it is null or done, and resetTabPanel cancels it.
	 */
	Future future;
	
	/**
	 * Tab code: 1, 2 or 4 for the first, second and third tab, matching the cases in resetTabPanel
	 * and forceRefreshComplete.
	 */
	int tab;
	
	//提醒更新-更新数据
	HastenPullDataListener mMyUrgeInfoPullDataListener;
	//提醒更新-更新换币列表
	HastenPullDataListener mUrgeListPullDataListener;
	//提醒更新-更新返币列表
	HastenPullDataListener mUrgeBackPullDataListener;
	
	//当前使用的档次
	NdMyUrgeInfoData.Entry tagEntry;
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Data objects are created before the views, and both exist before the first tab is
		// selected, so the tab handling finds its lists, adapters and panels already in place.
		initData();
		initView();
		if(tabGroup != null){
			tabGroup.setSelectedTabIndex(TAG_TAB_FRIST);
		}
	}

	/**
	 * Each list tab gets its own entry list, its own adapter and pagination that starts at page 1.
	 * The adapters are given the lists that updateTabPanel later fills, and are then notified of
	 * the changes.
	 */
	private void initData(){
		ndMyUrgeInfoData = null;
		ndUrgeUpdateData = null;
		mDrawablePullover = new DrawableCache();
		// All three listener instances forward to this panel in the same way; the request code
		// passed back decides which tab is updated.
		mMyUrgeInfoPullDataListener = new HastenPullDataListener(this);
		mUrgeListPullDataListener = new HastenPullDataListener(this);
		mUrgeBackPullDataListener = new HastenPullDataListener(this);
		//提醒更新-更新数据
		entryList_first = new ArrayList();
		isOverdue_first = false;
		//提醒更新-更新换币列表
		pageInfo_second = new BaseNdData.Pagination();
		pageInfo_second.pageIndex = 1;
		entryList_second = new ArrayList();
		adapter_second = new HastenAdapter(activity);
		adapter_second.setDrawablePullover(mDrawablePullover);
		adapter_second.setEntryList(entryList_second);
		isOverdue_second = false;
		//提醒更新-更新返币列表
		pageInfo_forth = new BaseNdData.Pagination();
		pageInfo_forth.pageIndex = 1;
		entryList_forth = new ArrayList();
		adapter_forth = new HastenAdapter(activity);
		adapter_forth.setDrawablePullover(mDrawablePullover);
		adapter_forth.setEntryList(entryList_forth);
		isOverdue_forth = false;
	}
	
	private void initView(){
		// The whole three-panel layout is inflated once; afterwards the panels are only shown or
		// hidden per tab.
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_4, null);
		//tabgroup
		tabGroup = (TabGroup) panelMetaDetail.findViewById(R.id.tabGroup);
		tabGroup.setTabs(
				new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_reminder_first)),
				new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_reminder_second)),
				new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_reminder_forth))
		);
		tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
		tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		tabGroup.setTabBackgroundResource(R.drawable.title_selector);
		tabGroup.setOnTabChangeListener(tabChangeListener);
		SkinManager.getInstance().applySkin(tabGroup);
		//数据页
		panel_first = panelMetaDetail.findViewById(R.id.panel_first);
		// Tab one stays invisible until resetTabPanel shows it, and its scroll content stays
		// hidden until a successful 1008 response.
		panel_first.setVisibility(View.INVISIBLE);
		btn_bottom = (Button)panelMetaDetail.findViewById(R.id.btn_bottom);
		btn_bottom.setText(R.string.usergrade_reminder_btn);
		btn_bottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_exchange, 0, 0, 0);
		// Puts a 5 dp gap, converted to pixels, between the exchange icon and the button text.
		int padding = ReaderUtils.dpToPixels(5.0F);
		btn_bottom.setCompoundDrawablePadding(padding);
		btn_bottom.setOnClickListener(onClickListener);
		
		tv_exchange = (TextView)panelMetaDetail.findViewById(R.id.tv_exchange);
		
		btn_recharge = (Button)panelMetaDetail.findViewById(R.id.btn_recharge);
		btn_recharge.setOnClickListener(onClickListener);
		
		title = (TextView)panelMetaDetail.findViewById(R.id.title);
		url = (TextView)panelMetaDetail.findViewById(R.id.url);
		
		table_exchange = (LinearLayout)panelMetaDetail.findViewById(R.id.table_exchange);
		tv_description = (TextView)panelMetaDetail.findViewById(R.id.tv_description);
		sv_more = (ScrollView)panelMetaDetail.findViewById(R.id.sv_more);
		sv_more.setVisibility(View.INVISIBLE);
		rg_first = (RefreshGroup)panelMetaDetail.findViewById(R.id.rg_first);
		rg_first.setMode(3);
		// The error view starts hidden; showErrorView or showEmptyView bring it up later.
		rg_first.hideErrorView();
		// Pull-to-refresh on tab one cancels any pending request and marks the tab overdue, so the
		// response replaces the tier list. Unlike the first load in resetTabPanel, it passes the
		// cache path.
		rg_first.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//取消
				if(future != null && !future.isDone()){
					future.cancel(true);
					future = null;
				}
				if(mMetaDetailPullover != null){
					mMetaDetailPullover.cancel();
				}
				
				isOverdue_first = true;
				int requestCode = 1008;
				String strUrl = MetaDetailHelper.getUrl(requestCode, metaEntry, null);
				String filePath = mMetaDetailPullover.buildCacheFilePath(RequestType.QT, requestCode, null, null);
				mMetaDetailPullover.submitTask(RequestType.QT, requestCode, strUrl, NdMyUrgeInfoData.class, null, filePath, mMyUrgeInfoPullDataListener, true);
				
			}
			
			@Override
			public void onScrollChanged(int y) {
			}
		});
		
		panel_second = panelMetaDetail.findViewById(R.id.panel_second);
		panel_second.setVisibility(View.GONE);
		lv_second = (ListView) panelMetaDetail.findViewById(R.id.lv_second);
		//设置背景色
		lv_second.setSelector(activity.getResources().getDrawable(R.color.transparent));
		//设置分隔线
		lv_second.setDivider(activity.getResources().getDrawable(R.color.transparent));
		
		lv_second.setDividerHeight(0);
		//去除上下的阴影
		lv_second.setFadingEdgeLength(0);
		//在绘制的过程中避免出现黑色
		lv_second.setCacheColorHint(0);
		//设置fastScroller
		lv_second.setFastScrollEnabled(true);
		//设置滑动监听器
		lv_second.setOnScrollListener(onScrollListener_second);
		//设置点击监听器
		lv_second.setOnItemClickListener(onItemClickListener);
		//设置footer可见
		lv_second.setFooterDividersEnabled(true);
		// The list stays hidden until a non-empty page arrives; until then the error or empty view
		// of rg_second takes its place.
		lv_second.setVisibility(View.GONE);
		// The footer is inflated once and is added or removed by showFooterView and
		// hideFooterView, depending on whether more pages remain.
		footer_second = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
		
		rg_second = (RefreshGroup)panelMetaDetail.findViewById(R.id.rg_second);
		rg_second.setMode(3);
		rg_second.hideErrorView();
		rg_second.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//取消
				if(future != null && !future.isDone()){
					future.cancel(true);
					future = null;
				}
				if(mMetaDetailPullover != null){
					mMetaDetailPullover.cancel();
				}
				
				// The page index is reset to 1. Only a page-1 response
				// is passed a cache path and written to the cache.
				isOverdue_second = true;
				pageInfo_second.pageIndex = 1;
				ContentValues values = getContentValues(pageInfo_second.pageIndex);
				int requestCode = 1009;
				String strUrl = MetaDetailHelper.getUrl(requestCode, metaEntry, values);
				String filePath = mMetaDetailPullover.buildCacheFilePath(RequestType.QT, requestCode, null, values);
				// pageIndex was just set to 1, so a refresh always passes the cache path.
				mMetaDetailPullover.submitTask(RequestType.QT, requestCode, strUrl, NdUrgeUpdateData.class, null, pageInfo_second.pageIndex == 1 ? filePath : null, mUrgeListPullDataListener, true);
				
			}
			
			@Override
			public void onScrollChanged(int y) {
			}
		});
		
		panel_forth = panelMetaDetail.findViewById(R.id.panel_forth);
		panel_forth.setVisibility(View.INVISIBLE);
		lv_forth = (ListView) panelMetaDetail.findViewById(R.id.lv_forth);
		//设置背景色
		lv_forth.setSelector(activity.getResources().getDrawable(R.color.transparent));
		//设置分隔线
		lv_forth.setDivider(activity.getResources().getDrawable(R.color.transparent));
		lv_forth.setDividerHeight(0);
		//去除上下的阴影
		lv_forth.setFadingEdgeLength(0);
		//在绘制的过程中避免出现黑色
		lv_forth.setCacheColorHint(0);
		//设置fastScroller
		lv_forth.setFastScrollEnabled(true);
		//设置滑动监听器
		lv_forth.setOnScrollListener(onScrollListener_forth);
		lv_forth.setOnItemClickListener(onItemClickListener);
		//设置footer可见
		lv_forth.setFooterDividersEnabled(true);
		lv_forth.setVisibility(View.GONE);
		footer_forth = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
		
		rg_forth = (RefreshGroup)panelMetaDetail.findViewById(R.id.rg_forth);
		rg_forth.setMode(3);
		rg_forth.hideErrorView();
		rg_forth.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//取消
				if(future != null && !future.isDone()){
					future.cancel(true);
					future = null;
				}
				if(mMetaDetailPullover != null){
					mMetaDetailPullover.cancel();
				}
				
				// This works like the second tab's refresh, but with request 1010, the third tab's
				// pagination and the back-list listener.
				isOverdue_forth = true;
				pageInfo_forth.pageIndex = 1;
				ContentValues values = getContentValues(pageInfo_forth.pageIndex);
				int requestCode = 1010;
				String strUrl = MetaDetailHelper.getUrl(requestCode, metaEntry, values);
				String filePath = mMetaDetailPullover.buildCacheFilePath(RequestType.QT, requestCode, null, values);
				mMetaDetailPullover.submitTask(RequestType.QT, requestCode, strUrl, NdUrgeUpdateData.class, null, pageInfo_forth.pageIndex == 1 ? filePath : null, mUrgeBackPullDataListener, true);
				
			}
			
			@Override
			public void onScrollChanged(int y) {
			}
		});
	}
	
	@Override
	public MetaDetail.Meta getMeta(){
		return MetaDetail.Meta.hasten;
	}

	@Override
	public View getView()
	{
		return panelMetaDetail;
	}
	
	@Override
	public void pause()
	{
		super.pause();
	}
	
	@Override
	public void remuse()
	{
		super.remuse();
	}

	@Override
	public void saveInstanceState(Bundle outState)
	{
		super.saveInstanceState(outState);
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		//取消
		if(future != null && !future.isDone()){
			future.cancel(true);
		}
		if(mMetaDetailPullover != null){
			mMetaDetailPullover.release();
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}
	
	@Override
	public void skinChanged()
	{
		super.skinChanged();
	}
	
	@Override
	public void validate(int requestCode){
		super.validate(requestCode);
		// Starts a header refresh on the refresh group for that request code, unless one is
		// already running. The successful exchange calls this with 1008.
		switch (requestCode) {
		case 1008:
			if(rg_first != null && !rg_first.isHeaderViewRefresh()){
				rg_first.doHeaderViewRefresh();
			}
			break;
		case 1009:
			if(rg_second != null && !rg_second.isHeaderViewRefresh()){
				rg_second.doHeaderViewRefresh();
			}		
			break;
		case 1010:
			if(rg_forth != null && !rg_forth.isHeaderViewRefresh()){
				rg_forth.doHeaderViewRefresh();
			}		
			break;
		}
	}
	
	//切换标签
	private TabChangeListener tabChangeListener = new TabChangeListener()
	{
		@Override
		public void onTabChanged(TabGroup tabGroup, int index)
		{
			// Turns the tab index into the code 1, 2 or 4 that resetTabPanel switches on. Tabs two
			// and three share ndUrgeUpdateData, so it is cleared when entering either of them.
			switch (index)
			{
				case TAG_TAB_FRIST:{
					//提醒更新-更新数据
					tab = 1;
					resetTabPanel();
				}break;
				case TAG_TAB_SECOND:{
					//提醒更新-更新换币列表
					tab = 2;
					ndUrgeUpdateData = null;
					resetTabPanel();
				}break;
				case TAG_TAB_THIRD:{
					//提醒更新-更新返币列表
					tab = 4;
					ndUrgeUpdateData = null;
					resetTabPanel();
				}break;
			}
		}
	};
	
	//按钮
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.btn_recharge:{
					//充值
					NdActionHelper.create(activity).goToRecharge();
				}break;
				case R.id.btn_bottom:{//立刻提醒更新
					//兑换币
					if(tagEntry != null){
						MetaDetailHelper.urgeUpdateCount(mMetaDetailPullover, tagEntry.urge, new PullListener<NdResultData>() {
							
							@Override
							public void onPulled(int requestCode, NdResultData result, RequestFlag flag) {
								// A null result gives no message at all.
								if(result == null){
									return;
								}
								// 10000 marks a well-formed answer, and result then says whether
								// the exchange went through. On success the server's message, or a
								// default text, is used and tab one is refreshed through
								// validate(1008) so the new balance appears. Other states fall
								// back to a default failure text.
								if(result.resultState == 10000){
									if(result.result){
										//提示
										String text = ApplicationInit.appContext.getString(R.string.usergrade_reminder_exchange_success);
										result.resultMessage = !TextUtils.isEmpty(result.resultMessage) ? result.resultMessage:text;
										//验证
										validate(1008);
									}else{
										//提示
										ToastUtil.showMessage(result.resultMessage);
									}
								}else{
									//提示
									String text = ApplicationInit.appContext.getString(R.string.usergrade_reminder_exchange_fail);
									result.resultMessage = !TextUtils.isEmpty(result.resultMessage) ? result.resultMessage : text;
								}
								// The message is shown for every non-null result.
								ToastUtil.showMessage(result.resultMessage);
							}
							
							@Override
							public void onError(int requestCode,
									int errorResultCode, RequestFlag flag) {
								//提示
								ToastUtil.show(R.string.network_error);
							}
						});
					}
					
				}break;
			}
		}
	};
	
	//数据页
	/**
	 * 重置标签面板
	 */
	final void resetTabPanel() {
		//隐藏进度条
		hideWaitting();
		//取消
		if(mMetaDetailPullover != null){
			mMetaDetailPullover.cancel();
		}
		// Any outstanding request is cancelled and future is cleared before switching, so scroll
		// paging on the new tab is not blocked by a request from the old one.
		if(future != null){
			future.cancel(true);
			future = null;
		}
		
		// All three panels are hidden first, and only the current tab's panel is shown again
		// below.
		panel_first.setVisibility(View.INVISIBLE);
		panel_second.setVisibility(View.INVISIBLE);
		panel_forth.setVisibility(View.INVISIBLE);
		switch (tab) {
			case 1:{
				// Ends the header refreshes still running on the other tabs before this tab's
				// panel is shown.
				forceRefreshComplete();
				
				panel_first.setVisibility(View.VISIBLE);
				// Tab one loads only once. After a response, ndMyUrgeInfoData is non-null, and
				// switching back shows what is already there.
				if (ndMyUrgeInfoData == null) {
					int requestCode = 1008;
					String filePath = mMetaDetailPullover.buildCacheFilePath(RequestType.QT, requestCode, null, null);
					// Cached data goes through the listener right away, which also resets
					// isOverdue_first. Expiry is checked afterwards; if the cache has expired, the
					// network reply clears the cached tiers before adding the fresh ones.
					NdMyUrgeInfoData cacheData = (NdMyUrgeInfoData)mMetaDetailPullover.parseResponse(RequestType.QT, NdMyUrgeInfoData.class, filePath);
					if(mMyUrgeInfoPullDataListener != null && cacheData != null){
						mMyUrgeInfoPullDataListener.onPulled(requestCode, cacheData, null);
					}
					isOverdue_first = mMetaDetailPullover.isExpired(filePath);
					if (cacheData == null || isOverdue_first){//请求网络
						String url = MetaDetailHelper.getUrl(requestCode, metaEntry, null);
						// This network load passes no cache path.
						future = mMetaDetailPullover.submitTask(RequestType.QT, requestCode, url, NdMyUrgeInfoData.class, null, null, mMyUrgeInfoPullDataListener, true);
						showWaitting();
					}
				}
			}break;
			case 2:{
				forceRefreshComplete();
				
				panel_second.setVisibility(View.VISIBLE);
				// Tab two loads only while its list is empty. It reads no cache first, and it
				// passes the cache path only for page 1.
				if (entryList_second != null && entryList_second.isEmpty()) {
					ContentValues values = getContentValues(pageInfo_second.pageIndex);
					int requestCode = 1009;
					String filePath = mMetaDetailPullover.buildCacheFilePath(RequestType.QT, requestCode, null, values);
					String url = MetaDetailHelper.getUrl(requestCode, metaEntry, values);
					future = mMetaDetailPullover.submitTask(RequestType.QT, requestCode, url, NdUrgeUpdateData.class, null, pageInfo_second.pageIndex == 1 ? filePath : null, mUrgeListPullDataListener, true);
					showWaitting();
				}
			}break;
			case 4: {
				forceRefreshComplete();
				
				panel_forth.setVisibility(View.VISIBLE);
				if (entryList_forth != null && entryList_forth.isEmpty()) {
					ContentValues values = getContentValues(pageInfo_forth.pageIndex);
					int requestCode = 1010;
					String filePath = mMetaDetailPullover.buildCacheFilePath(RequestType.QT, requestCode, null, values);
					// Unlike tab two, tab three first shows its cached page through the listener.
					// It then asks the network only if nothing was cached or the cache has
					// expired.
					NdUrgeUpdateData cacheData = (NdUrgeUpdateData)mMetaDetailPullover.parseResponse(RequestType.QT, NdUrgeUpdateData.class, filePath);
					if(mUrgeBackPullDataListener != null && cacheData != null){
						mUrgeBackPullDataListener.onPulled(requestCode, cacheData, null);
					}
					isOverdue_forth = mMetaDetailPullover.isExpired(filePath);
					if (cacheData == null || isOverdue_forth) {
						String url = MetaDetailHelper.getUrl(requestCode, metaEntry, values);
						future = mMetaDetailPullover.submitTask(RequestType.QT, requestCode, url, NdUrgeUpdateData.class, null, pageInfo_forth.pageIndex == 1 ? filePath : null, mUrgeBackPullDataListener, true);
						showWaitting();
					}
				}
			}break;
		}
	}
		
	/**
	 * 强制刷新完成
	 */
	private void forceRefreshComplete(){
		// Ends the header refresh on every group that is refreshing but does not belong to the
		// current tab. Example: with tab 2 and rg_first refreshing, only rg_first is completed.
		if(rg_first != null && rg_first.isHeaderViewRefresh() && tab != 1){
			rg_first.doHeaderViewRefreshComplete();
		}
		if(rg_second != null && rg_second.isHeaderViewRefresh() && tab != 2){
			rg_second.doHeaderViewRefreshComplete();
		}
		if(rg_forth != null && rg_forth.isHeaderViewRefresh() && tab != 4){
			rg_forth.doHeaderViewRefreshComplete();
		}
	}
	
	/**
	 * 刷新完成
	 * @param requestCode
	 */
	final void refreshViewComplete(int requestCode) {
		// Runs after every response or error for that code. It ends the header refresh and clears
		// the overdue flag, so later pages append again.
		switch(requestCode){
			case 1008:{
				//刷新完成
				if(rg_first != null && rg_first.isHeaderViewRefresh()){
					rg_first.doHeaderViewRefreshComplete();
				}
				isOverdue_first = false;
			}break;
			case 1009:{
				//刷新完成
				if(rg_second != null && rg_second.isHeaderViewRefresh()){
					rg_second.doHeaderViewRefreshComplete();
				}
				isOverdue_second = false;
			}break;
			case 1010:{
				//刷新完成
				if(rg_forth != null && rg_forth.isHeaderViewRefresh()){
					rg_forth.doHeaderViewRefreshComplete();
				}
				isOverdue_forth = false;
			}break;
		}
	}
	
	/**
	 * 错误
	 * @param requestCode
	 */
	final void showErrorView(int requestCode) {
		switch(requestCode){
			case 1008:{
				//显示错误信息
				if (entryList_first == null || entryList_first.isEmpty()) {
					if(sv_more != null){
						sv_more.setVisibility(View.GONE);
					}
					if(btn_bottom != null){
						btn_bottom.setVisibility(View.GONE);
					}
					if(rg_first != null){
						rg_first.resetErrorMessage();
						rg_first.showErrorView();
					}
				}
				
				//提示
				ToastUtil.show(R.string.meta_network_error);
			}break;
			case 1009:{
				// A failed next page is requested again on the following scroll.
				if (pageInfo_second != null && pageInfo_second.pageIndex > 1) {
					// Example: if page 3 failed, pageIndex goes back to 2, and the next scroll
					// asks for page 3 again.
					pageInfo_second.pageIndex--;
				}
				//显示错误信息
				if (entryList_second == null || entryList_second.isEmpty()) {
					if(lv_second != null){
						lv_second.setVisibility(View.GONE);
					}
					if(rg_second != null){
						rg_second.resetErrorMessage();
						rg_second.showErrorView();
					}
				}
				
				//提示
				ToastUtil.show(R.string.meta_network_error);
			}break;
			case 1010:{
				// A failed next page is requested again on the following scroll.
				if (pageInfo_forth != null && pageInfo_forth.pageIndex > 1) {
					pageInfo_forth.pageIndex--;
				}
				//显示错误信息
				if (entryList_forth == null || entryList_forth.isEmpty()) {
					if(lv_forth != null){
						lv_forth.setVisibility(View.GONE);
					}
					if(rg_forth != null){
						rg_forth.resetErrorMessage();
						rg_forth.showErrorView();
					}
				}
				
				//提示
				ToastUtil.show(R.string.meta_network_error);
			}break;
		}
	}
	
	/**
	 * 空的数据，用于显示无数据提示界面
	 * @param requestCode
	 */
	private void showEmptyView(int requestCode) {
		// Only the list tabs have an empty state. A page with no entries changes nothing when
		// earlier entries are already shown.
		switch(requestCode){
			case 1009:{
				if (entryList_second == null || entryList_second.isEmpty()) {
					if(lv_second != null){
						lv_second.setVisibility(View.GONE);
					}
					if(rg_second != null){
						rg_second.setErrorMessage(activity.getString(R.string.meta_hasten_none));
						rg_second.showErrorView();
					}
				}
			}break;
			case 1010:{
				if (entryList_forth == null || entryList_forth.isEmpty()) {
					if(lv_forth != null){
						lv_forth.setVisibility(View.GONE);
					}
					if(rg_forth != null){
						rg_forth.setErrorMessage(activity.getString(R.string.meta_hasten_back_none));
						rg_forth.showErrorView();
					}
				}
				
			}break;
		}
	}
	
	/**
	 * 更新面板数据
	 * @param requestCode
	 * @param result
	 */
	final void updateTabPanel(int requestCode, BaseNdData result) {
		switch (requestCode) {
			case 1008:{//提醒更新-更新数据
				if(result != null && result instanceof NdMyUrgeInfoData){
					ndMyUrgeInfoData = (NdMyUrgeInfoData)result;
					// Any resultState other than 10000 is treated as an error.
					if(ndMyUrgeInfoData.resultState == 10000){
						//显示
						if(rg_first != null && rg_first.isErrorViewShow()){
							rg_first.hideErrorView();
						}
						if(sv_more != null){
							sv_more.setVisibility(View.VISIBLE);
						}
						if(btn_bottom != null){
							btn_bottom.setVisibility(View.VISIBLE);
						}
						//显示textView
						if(ndMyUrgeInfoData.head != null && tv_exchange != null){
							// The coin icon is drawn as a square 4 pixels larger than the text
							// size.
							int size = (int)tv_exchange.getTextSize() + 4;
							String title = ndMyUrgeInfoData.head.title;
							CharSequence urgeInfo = ndMyUrgeInfoData.head.urgeInfo;
							String s = "\bot";
							// The text is the title, the separator string s, the coin count as an
							// int, a blank line and the urge info. The icon is drawn over s and
							// the count is colored red. Example: coins 12.7 prints as 12.
							String content = title + s + (int)ndMyUrgeInfoData.head.coins + "\n\n" + urgeInfo;
							SpannableString ss = new SpannableString(content);
							Drawable d = ApplicationInit.appContext.getResources().getDrawable(R.drawable.panda_coin);
							d.setBounds(0, 0, size, size);
							ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.common_red));
							SkinManager.getInstance().applySpanSkin(foregroundColorSpan);
							// The red span starts right after title plus s and ends after the
							// digits of the count.
							ss.setSpan(foregroundColorSpan, (title+s).length(), (title+s+(int)ndMyUrgeInfoData.head.coins).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ImageSpan span = new ImageSpan(d);
							ss.setSpan(span, title.length(), (title+s).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv_exchange.setText(ss);
						}
						//更新标题、链接
						if (ndMyUrgeInfoData.span != null && title != null && url != null) {
							title.setText(ndMyUrgeInfoData.span.title);
							String actionUrl = ndMyUrgeInfoData.span.url;
							// The link is shown only when the action URL is non-empty; otherwise
							// the link view is hidden.
							if (!TextUtils.isEmpty(actionUrl)) {
								url.setVisibility(View.VISIBLE);
								CaptionTextHelper.setupLink(activity, url, actionUrl);
							}else{
								url.setVisibility(View.GONE);
							}
						}
						//更新档次
						if (ndMyUrgeInfoData.entryList != null && !ndMyUrgeInfoData.entryList.isEmpty() && entryList_first != null) {
							// An overdue response replaces the tiers; otherwise they are appended
							// to what the list already holds.
							if (isOverdue_first) {
								entryList_first.clear();
							}
							entryList_first.addAll(ndMyUrgeInfoData.entryList);
						}
						//显示表格
						if (table_exchange != null && entryList_first != null && !entryList_first.isEmpty()) {
							// Rebuilding resets the selected tier to the first entry, because
							// createItem sets tagEntry for index 0.
							createTableLayout(table_exchange, entryList_first);
						}
						//显示description
						if(tv_description != null){
							tv_description.setText(ndMyUrgeInfoData.footer);
						}
					}else{// 失败
						showErrorView(1008);
					}
				}else{// 失败
					showErrorView(1008);
				}
				// Cleared after every 1008 result, so the next response appends unless a refresh
				// or an expired cache sets it again.
				isOverdue_first = false;
			}break;
			case 1009:{//提醒更新-更新使用状况
				if(result != null && result instanceof NdUrgeUpdateData){
					ndUrgeUpdateData = (NdUrgeUpdateData)result;
					if(ndUrgeUpdateData.resultState == 10000){
						if (ndUrgeUpdateData.entryList == null || ndUrgeUpdateData.entryList.isEmpty()) {//没有数据
							//显示空
							showEmptyView(1009);
						}else{
							//隐藏errorView
							if(rg_second != null && rg_second.isErrorViewShow()){
								rg_second.hideErrorView();
							}
							//显示ListView
							if(lv_second != null){
								lv_second.setVisibility(View.VISIBLE);
							}
							//更新列表
							pageInfo_second.setPageInfo(ndUrgeUpdateData.pageInfo);
							if (entryList_second != null) {
								//清空对象
								if (isOverdue_second) {
									entryList_second.clear();
								}
								//去除重复的对象
								if (!entryList_second.isEmpty()) {
									ArrayList randList = new ArrayList();
									for (Object object : ndUrgeUpdateData.entryList) {
										if (object != null && entryList_second.contains(object)) {
											randList.add(object);
										}
									}
									ndUrgeUpdateData.entryList.removeAll(randList);
								}
								//添加对象
								entryList_second.addAll(ndUrgeUpdateData.entryList);
							}
							//更多按钮
							if (pageInfo_second != null) {
								// The footer shows while pages remain. Example: pageIndex 2 of
								// pageNum 3 shows it; 3 of 3 removes it.
								if (pageInfo_second.pageIndex < pageInfo_second.pageNum) {
									showFooterView(lv_second, footer_second);
								}else{
									hideFooterView(lv_second, footer_second);
								}
							}
							//没有设置adapter
							if (isOverdue_second && lv_second != null && adapter_second != null){
								lv_second.setAdapter(adapter_second);
							}
							if (lv_second != null && lv_second.getAdapter() == null && adapter_second != null && !adapter_second.isEmpty()) {
								lv_second.setAdapter(adapter_second);
							}
							//刷新
							if(adapter_second != null){
								adapter_second.notifyDataSetChanged();
							}
						}
					}else{// 失败
						showErrorView(1009);
					}
				}else{// 失败
					//显示错误信息
					showErrorView(1009);
				}
				isOverdue_second = false;
				// Clearing future lets onScroll request the next page.
				future = null;
			}break;
			case 1010:{// 提醒更新-更新返币情况
				if(result != null && result instanceof NdUrgeUpdateData){
					// Mirrors the 1009 branch, using the third tab's list, pagination, adapter and
					// refresh group.
					ndUrgeUpdateData = (NdUrgeUpdateData)result;
					if(ndUrgeUpdateData.resultState == 10000){
						if (ndUrgeUpdateData.entryList == null || ndUrgeUpdateData.entryList.isEmpty()) {//没有数据
							//显示空
							showEmptyView(1010);
						}else{
							//隐藏errorView
							if(rg_forth != null && rg_forth.isErrorViewShow()){
								rg_forth.hideErrorView();
							}
							//显示ListView
							if(lv_forth != null){
								lv_forth.setVisibility(View.VISIBLE);
							}
							//更新列表
							pageInfo_forth.setPageInfo(ndUrgeUpdateData.pageInfo);
							if (entryList_forth != null) {
								//清空对象
								if (isOverdue_forth) {
									entryList_forth.clear();
								}
								//去除重复的对象
								if (!entryList_forth.isEmpty()) {
									ArrayList randList = new ArrayList();
									for (Object object : ndUrgeUpdateData.entryList) {
										if (object != null && entryList_forth.contains(object)) {
											randList.add(object);
										}
									}
									ndUrgeUpdateData.entryList.removeAll(randList);
								}
								//添加对象
								entryList_forth.addAll(ndUrgeUpdateData.entryList);
							}
							//更多按钮
							if (pageInfo_forth != null) {
								if (pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
									showFooterView(lv_forth, footer_forth);
								}else{
									hideFooterView(lv_forth, footer_forth);
								}
							}
							//没有设置adapter
							if (isOverdue_forth && lv_forth != null && adapter_forth != null){
								lv_forth.setAdapter(adapter_forth);
							}
							if (lv_forth != null && lv_forth.getAdapter() == null && adapter_forth != null && !adapter_forth.isEmpty()) {
								lv_forth.setAdapter(adapter_forth);
							}
							//刷新
							if(adapter_forth != null){
								adapter_forth.notifyDataSetChanged();
							}
						}
					}else{// 失败
						showErrorView(1010);
					}
				}else{// 失败
					//显示错误信息
					showErrorView(1010);
				}
				isOverdue_forth = false;
				future = null;
			}break;
		}
	}
	
	/**
	 * 创建表格
	 * @param parent
	 * @param entryList
	 */
	private void createTableLayout(LinearLayout parent, ArrayList entryList){
		if(entryList == null || entryList.isEmpty()){
			return;
		}
		//去除之前显示的表格
		parent.removeAllViews();
		//计算行数
		int rowSize = entryList.size();
		//创建行布局
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//创建单元格布局
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// A weight of 1 on both cells splits each row into two equal halves.
		cellParams.weight = 1;
		// Builds one row per pair of entries, with the left cell at an even index and the right
		// cell at the next one. An odd count gets an empty filler cell, so the last tile keeps
		// half the width. Example: 5 entries give the rows (0,1), (2,3) and (4, filler).
		for(int i = 0; i < rowSize; i++){
			if(i%2 == 0){//行
				LinearLayout line = new LinearLayout(activity);
				//画左元素
				View left = createItem(i, rowSize, (NdMyUrgeInfoData.Entry) entryList.get(i));
				line.addView(left, cellParams);
				if((i + 1) < rowSize){//有右元素
					//画右元素
					View right = createItem((i + 1), rowSize, (NdMyUrgeInfoData.Entry) entryList.get(i + 1));
					line.addView(right, cellParams);
				}else{//没有右元素
					LinearLayout ll = new LinearLayout(activity);
					line.addView(ll, cellParams);
				}
				//单元格添加到行
				parent.addView(line, rowParams);
			}
		}
	}
	
	/**
	 * 创建单项
	 * @param id
	 * @param size
	 * @param entry
	 * @return
	 */
	private View createItem(int id, int size, NdMyUrgeInfoData.Entry entry){
		View view = View.inflate(activity, R.layout.meta_hasten_exchange_item, null);
		//scale
		TextView scale = (TextView)view.findViewById(R.id.scale);
		// The tile text is built from the entry's reveal and urge values.
		String text = activity.getResources().getString(R.string.usergrade_reminder_item_text, entry.reveal, entry.urge);
		scale.setText(text);
		//panel_selector
		View panel_selector = view.findViewById(R.id.panel_selector);
		panel_selector.setOnClickListener(exchangeItemListener);
		panel_selector.setTag(entry);
		//selector
		Button selector = (Button)view.findViewById(R.id.selector);
		selector.setSelected(false);
		selector.setClickable(false);
		// Index 0 becomes the default selection each time the grid is rebuilt.
		if(id == 0){//default
			tagEntry = entry;
			selector.setSelected(true);
		}
		//line_left
		view.findViewById(R.id.line_left).setVisibility((id%2 == 1) ? View.GONE : View.VISIBLE);
		//line_bottom
		view.findViewById(R.id.line_bottom).setVisibility((id <= (size - 3) && (size%2 != 1 || id != (size - 3))) ? View.GONE : View.VISIBLE);
		//line_top
		view.findViewById(R.id.line_top).setVisibility((size%2 == 1 && id == (size - 1)) ? View.GONE : View.VISIBLE);
		//SKIN
		SkinManager.getInstance().applyButtonSkin(selector, false);
		return view;
	}
	
	/**
	 * 兑换档次
	 */
	private View.OnClickListener exchangeItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//clear
			if(table_exchange != null && tagEntry != null){
				// findViewWithTag matches the tag by equals, so it finds the tile holding the old
				// tier and clears its selector before the clicked tile is selected.
				View view = (View)table_exchange.findViewWithTag(tagEntry);
				if(view != null){
					Button selector = (Button)view.findViewById(R.id.selector);
					if(selector != null){
						selector.setSelected(false);
					}
				}
			}
			if(v != null){
				Object object = v.getTag();
				if(object != null && object instanceof NdMyUrgeInfoData.Entry){
					tagEntry = (NdMyUrgeInfoData.Entry)object;
				}
				//set
				Button selector = (Button)v.findViewById(R.id.selector);
				if(selector != null){
					selector.setSelected(true);
				}
			}
		}
	};
	
	/**
	 * 滚动监听器
	 */
	//recycle_second
	private AbsListView.OnScrollListener onScrollListener_second = new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			//寻找更多条目
			if(totalItemCount > 0 && (future == null || future.isDone())){
				if(pageInfo_second != null && pageInfo_second.pageIndex < pageInfo_second.pageNum){//有更多数据
					// The next page is asked for once the visible range reaches the total that
					// getTotalCount returns for this list and footer.
					int total = getTotalCount(totalItemCount, lv_second, footer_second);
					if(firstVisibleItem + visibleItemCount >= total){
						// pageIndex is advanced before the request is sent, and showErrorView
						// steps it back if the request fails.
						int index = ++pageInfo_second.pageIndex;
						ContentValues values = getContentValues(index);
						int requestCode = 1009;
						String strUrl = MetaDetailHelper.getUrl(requestCode, metaEntry, values);
						// Later pages pass no cache path; only page 1 is ever given one.
						future = mMetaDetailPullover.submitTask(RequestType.QT, requestCode, strUrl, NdUrgeUpdateData.class, null, null, mUrgeListPullDataListener, true);
					}
				}
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hands the scroll state to the adapter. Once scrolling is idle, each visible row
			// whose tag is a ViewHolder is passed to mDrawablePullover.display.
			HastenAdapter adapter = adapter_second;
			if (adapter != null) {
				adapter.setScrollState(scrollState);
			}
			if (scrollState == SCROLL_STATE_IDLE
					&& view.getChildCount() > 0 && mDrawablePullover != null) {
				int first = view.getFirstVisiblePosition();
				// This holds the last visible position, so the loop is inclusive and the child
				// index is the position minus first.
				int visibleItemCount = view.getLastVisiblePosition();
				
				for (int i = first; i <= visibleItemCount; i++) {
					View frameView = view.getChildAt(i - first);
					if (frameView != null) {
						Object tag = frameView.getTag();
						if (tag != null && tag instanceof ViewHolder) {
							mDrawablePullover.display(null, (ViewHolder)tag);
						}
					}
				}
			}
		}
	};
	//recycle_forth
	private AbsListView.OnScrollListener onScrollListener_forth = new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			//寻找更多条目
			if(totalItemCount > 0 && (future == null || future.isDone())){
				// Same paging as the second tab, but with request 1010 and the back-list listener.
				if(pageInfo_forth != null && pageInfo_forth.pageIndex < pageInfo_forth.pageNum){//有更多数据
					int total = getTotalCount(totalItemCount, lv_forth, footer_forth);
					if(firstVisibleItem + visibleItemCount >= total){
						int index = ++pageInfo_forth.pageIndex;
						ContentValues values = getContentValues(index);
						int requestCode = 1010;
						String strUrl = MetaDetailHelper.getUrl(requestCode, metaEntry, values);
						future = mMetaDetailPullover.submitTask(RequestType.QT, requestCode, strUrl, NdUrgeUpdateData.class, null, null, mUrgeBackPullDataListener, true);
					}
				}
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Same idle handling as the second tab, applied to adapter_forth.
			HastenAdapter adapter = adapter_forth;
			if (adapter != null) {
				adapter.setScrollState(scrollState);
			}
			if (scrollState == SCROLL_STATE_IDLE
					&& view.getChildCount() > 0 && mDrawablePullover != null) {
				int first = view.getFirstVisiblePosition();
				int visibleItemCount = view.getLastVisiblePosition();
				
				for (int i = first; i <= visibleItemCount; i++) {
					View frameView = view.getChildAt(i - first);
					if (frameView != null) {
						Object tag = frameView.getTag();
						if (tag != null && tag instanceof ViewHolder) {
							mDrawablePullover.display(null, (ViewHolder)tag);
						}
					}
				}
			}
		}
	};
	
	//分页请求参数
	final ContentValues getContentValues(int pageIndex) {
		// Example: page 2 gives pi=2 and ps=20, the page size used by every list request. The same
		// values feed both the URL and the cache path.
		ContentValues values = new ContentValues();
		values.put("pi", pageIndex);
		values.put("ps", 20);
		return values;
	}
	
	//查看
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Only rows whose tag is a HastenViewHolder with an entry open that entry's action URL
			// through metaAction.
			Object object = view.getTag();
			if (object != null && object instanceof HastenAdapter.HastenViewHolder) {
				HastenAdapter.HastenViewHolder holder = (HastenAdapter.HastenViewHolder)object;
				if (holder != null && holder.entry != null) {
					metaAction(activity, holder.entry.actionUrl, true);
				}
			}
		}
	};
}
