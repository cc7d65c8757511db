/*
 * Shows a payment screen with two tabs: a paged payment history list loaded by request 1004, and
 * an auto-pay panel drawn by a StyleLayout from a zone-config URL. onCreate first builds the data
 * holders, then the views, then selects the history tab. That tab's listener asks for page 1 while
 * no payment data has arrived yet. Results from the first load, from pull-to-refresh and from
 * scroll paging all return through retractListener, which fills the shared entryList behind the
 * adapter and updates pageInfo, the title line and the footer. The isOverdue flag marks a fresh
 * load so its result replaces the list instead of appending to it, and future tracks the one page
 * request in flight.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.personal.adapter.PaymentAdapter;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.view.StyleClickListener;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdDataConst;
import com.nd.netprotocol.NdPaymentData;
import com.nd.netprotocol.NdZoneConfigData;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Detail screen for Meta.payment. getView returns panelMetaDetail, which stays null until onCreate
 * has run initView.
 */
public class PaymentMetaDetail extends MetaDetail {
	/**
	 * Tab indices follow the order of the TabItems passed to setTabs: history first, auto-pay
	 * second.
	 */
	private static final int TAG_TAB_HISTORY = 0;
	private static final int TAG_TAB_AUTO = 1;

	private TabGroup mTabGroup;
	StyleLayout mStyleLayout;
	RefreshGroup refreshGroup;
	TextView  tv_title;
	ListView  lv_more;
	LinearLayout footer;

	protected View panelMetaDetail;
	
	/**
	 * Null until a non-null 1004 result arrives, and never cleared afterwards, so the history tab
	 * only starts its own request the first time data is missing.
	 */
	NdPaymentData ndPaymentData;
	/**
	 * pageIndex holds the last page requested; the pull listener copies the server's paging into
	 * this object, and the footer and scroll logic compare pageIndex with its pageNum.
	 */
	BaseNdData.Pagination pageInfo;
	
	ArrayList entryList;
	PaymentAdapter adapter;
	/**
	 * True while a fresh load (first page or refresh) is pending; the next result then clears
	 * entryList and re-attaches the adapter instead of appending.
	 */
	boolean isOverdue;
	/**
	 * Set once the zone config has been pulled with non-null data; until then each switch to the
	 * auto-pay tab loads the config again.
	 */
	boolean isInit;
    NdDataLoader mDataPullover;
    private FormViewPool mStyleViewBuilder;
    private DrawableCache mDrawablePullover;
	/**
	 * Handle for the current 1004 request; the scroll listener starts a new page only when this is
	 * null or done.
	 */
	Future future;


	/**
	 * The page index goes under "pi" and the page size under "ps", fixed at 20. Both the request
	 * URL and the cache file path are built from these values.
	 */
	final ContentValues getContentValues(int pageIndex){
		ContentValues	cv = new ContentValues();
		cv.put("pi", pageIndex); 
		cv.put("ps", 20);
		return cv;
	}
	
	/**
	 * Must run before initView, because initView hands mDrawablePullover, mStyleViewBuilder and
	 * mDataPullover to the StyleLayout. The adapter is given entryList, which the pull listener
	 * later fills before calling notifyDataSetChanged.
	 */
	private void initData() {
		mStyleViewBuilder = new FormViewPool();
        mDataPullover = new NdDataLoader();
        mDrawablePullover = new DrawableCache();
        isInit = false;
        
		ndPaymentData   = null;
		pageInfo = new BaseNdData.Pagination();
		pageInfo.pageIndex = 1;
		entryList = new ArrayList();
		adapter = new PaymentAdapter(activity);  
		adapter.setDrawablePullover(mDrawablePullover);
		adapter.setEntryList(entryList);
		isOverdue = false;
		
	}

	private void initView() {
		// Inflated without a parent; the host attaches whatever getView returns.
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_6, null);
		mTabGroup = (TabGroup) panelMetaDetail.findViewById(R.id.tabGroup);
		mTabGroup.setTabs(new TabItem(ApplicationInit.appContext.getString(R.string.payment_history)),
				new TabItem(ApplicationInit.appContext.getString(R.string.payment_auto)));
		mTabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
		mTabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		mTabGroup.setTabBackgroundResource(R.drawable.title_selector);
		mTabGroup.setOnTabChangeListener(tabChangeListener);
		SkinManager.getInstance().applySkin(mTabGroup);		
		
		mStyleLayout = (StyleLayout) panelMetaDetail.findViewById(R.id.styleLayout);
		mStyleLayout.setModelCode(2);
		mStyleLayout.setDrawablePullover(mDrawablePullover);
		mStyleLayout.setStyleViewBuilder(mStyleViewBuilder);
		mStyleLayout.setDataPullover(mDataPullover);
		mStyleLayout.setOnStyleClickListener(mStyleClickListener);
		// Hidden until the auto-pay tab is chosen; the tab listener swaps its visibility with
		// refreshGroup.
		mStyleLayout.setVisibility(View.INVISIBLE);
		SkinManager.getInstance().applySkin(mStyleLayout);	
		refreshGroup = (RefreshGroup)panelMetaDetail.findViewById(R.id.refreshGroup );
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
		tv_title = (TextView)panelMetaDetail.findViewById(R.id.tv_title);
		SkinManager.getInstance().applyTextSkin(tv_title, false);
		lv_more = (ListView)panelMetaDetail.findViewById(R.id.lv_more );
 		lv_more.setSelector(activity.getResources().getDrawable(
 				R.color.transparent));
 		lv_more.setDivider(activity.getResources().getDrawable(
 				R.color.transparent));
 		lv_more.setDividerHeight(0);
 		lv_more.setFadingEdgeLength(0);
 		lv_more.setCacheColorHint(0);
 		lv_more.setFastScrollEnabled(true);
 		lv_more.setOnScrollListener(onScrollListener);
 		lv_more.setOnItemClickListener(onItemClickListener);
 		lv_more.setFooterDividersEnabled(true);
 		// Kept hidden until the first non-empty result arrives.
 		lv_more.setVisibility(View.GONE);
 		// Inflated but not added here; showFooterView and hideFooterView attach or detach it
 		// depending on whether more pages remain.
 		footer =  (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);
	}

	/**
	 * Called only after the zone config has loaded. An empty URL, or a StyleLayout that is not yet
	 * built, skips the load.
	 */
	final void loadAutoPayUrl(){
        String url = NdZoneConfigData.createReadbyteUrlByKey("pandamulitywmllisturl");
        url = FormViewPool.replaceZoneMark(url);
        if (!TextUtils.isEmpty(url) && mStyleLayout != null) {  
            mStyleLayout.loadByActionWithFlag(1, url, false);
        }
	}
	
	/**
	 * Acts only when nothing has been loaded. If earlier pages are already listed, they stay
	 * visible and no empty message is shown.
	 */
	final void showEmptyView(){
		if (entryList == null ||entryList.isEmpty()){
			if (tv_title != null)
				tv_title.setVisibility(View.GONE);
			
			if (lv_more != null)
				lv_more.setVisibility(View.GONE);
			
			if (refreshGroup != null){
				refreshGroup.setErrorMessage(activity.getString(R.string.meta_payment_none));
 			  	refreshGroup.showErrorView();
			}
		}

	}

	/**
	 * Restores the default error text, replacing the "no payments" message that showEmptyView may
	 * have set. The network toast is shown even when the list keeps older entries.
	 */
	final void showErrorView(){
		if (entryList == null ||entryList.isEmpty()){
			if (tv_title != null)
				tv_title.setVisibility(View.GONE);
			
			if (lv_more != null)
				lv_more.setVisibility(View.GONE);
			
			if (refreshGroup != null){
				refreshGroup.resetErrorMessage();
 			  	refreshGroup.showErrorView();
			}
		}
		 ToastUtil.showToast(R.string.meta_network_error);

	}


	
	/**
	 * Cancels any page request still running, releases the superclass loader and clears the image
	 * and view caches, nulling them so they are not reused.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (future != null && !future.isDone()){
        	future.cancel(true);
		}
		
		  if (mMetaDetailPullover != null) {
	            mMetaDetailPullover.release();
	        }
	        
	        if (mStyleLayout != null) {
	            mStyleLayout.refreshStyleViews();
	        }
	        
	        if (mStyleViewBuilder != null) {
	            mStyleViewBuilder.clearRecycledViews();
	            mStyleViewBuilder = null;
	        }
	        
	        if (mDrawablePullover != null) {
	            mDrawablePullover.clearPending();
	            mDrawablePullover.clearCaches();
	            mDrawablePullover = null;
	        }
	        
	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public Meta getMeta() {
		return Meta.payment;
	}

	@Override
	public View getView() {
		return panelMetaDetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		initView();
		  if (null != mTabGroup) {
	            mTabGroup.setSelectedTabIndex(TAG_TAB_HISTORY);
	        }
	}

	
	/**
	 * Switching tabs only toggles which panel is visible. Each panel loads its data at most once
	 * here: history while ndPaymentData is null, auto-pay while isInit is false.
	 */
	private TabChangeListener tabChangeListener = new TabChangeListener() {
		@Override
		public void onTabChanged(TabGroup sender, int tabIndex) {
			switch (tabIndex) {
			case TAG_TAB_HISTORY:
				if (mStyleLayout != null) {
					mStyleLayout.setVisibility(View.INVISIBLE);
				}
				if (refreshGroup != null) {
					refreshGroup.setVisibility(View.VISIBLE);
				}
				if ( ndPaymentData == null   && mMetaDetailPullover != null){
				     ContentValues contentValues = getContentValues(pageInfo.pageIndex);
					 // 1004 is the payment list request code
					 String cacheFilePath = NdDataLoader.buildCacheFilePath(RequestType.QT, 1004, null , contentValues);
					 // Marks this as a fresh load so the result replaces the list.
					 isOverdue = true;
					 String url = MetaDetailHelper.getUrl(1004, metaEntry, contentValues);				
					// The first page passes a cache file path. Later pages requested while
					// scrolling pass null instead.
					future = mMetaDetailPullover.submitTask(RequestType.QT, 1004, url, NdPaymentData.class, null, cacheFilePath, retractListener, true);
					// The waiting indicator is shown only for this initial load; both callbacks of
					// retractListener hide it.
					showWaitting();
				}
				break;
			case TAG_TAB_AUTO:
				// Hides any spinner from a history load still running; that request is not
				// cancelled and its result still fills the history list.
				hideWaitting();
				if (mStyleLayout != null) {
					mStyleLayout.setVisibility(View.VISIBLE);
				}
				if (refreshGroup != null) {
					refreshGroup.setVisibility(View.INVISIBLE);
				}
				if (!isInit){
					// The result arrives in mOnPullDataListener, which then loads the auto-pay
					// URL.
					FormViewPool.loadZoneConfig(mDataPullover, mOnPullDataListener);
				}
				
			}
		}
	};

	

    /**
     * onError does nothing, so isInit stays false and the next switch to the auto-pay tab retries
     * the config load.
     */
    PullListener mOnPullDataListener = new PullListener<NdZoneConfigData>() {
        @Override
        public void onError(int requestCode, int errorCode, RequestFlag flag) {
        }

        @Override
        public void onPulled(int requestCode, NdZoneConfigData data, RequestFlag flag) {
            if(data != null) {
            	isInit = true;
            	loadAutoPayUrl();
            }
        }
    };
    
    /**
     * Clicks on auto-pay style views are ignored.
     */
    private StyleClickListener mStyleClickListener = new StyleClickListener() {
        @Override
        public void onStyleClicked(NdDataConst.FormStyle style, String action,
                View attachView, Bundle extraData) {
        	
        }
    };

    
 	/**
 	 * Refresh drops any running page request and starts again from page 1. It shows no waiting
 	 * indicator, since the header refresh view is already visible.
 	 */
 	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
		   if (future != null && !future.isDone()){
	        	future.cancel(true);
	        	future = null;
		   }
		   
		   if (mMetaDetailPullover != null){
			   mMetaDetailPullover.cancel();
		   }
		   
		   pageInfo = new BaseNdData.Pagination();
		   pageInfo.pageIndex = 1;
	       // Set before the request so the result clears the old pages rather than adding to them.
	       isOverdue = true;
	       ContentValues contentValues = getContentValues(pageInfo.pageIndex);	
		   String url = MetaDetailHelper.getUrl(1004, metaEntry, contentValues);
		   String cacheFilePath = NdDataLoader.buildCacheFilePath(RequestType.QT, 1004, null , contentValues);       
		   future = mMetaDetailPullover.submitTask(RequestType.QT, 1004, url, NdPaymentData.class, null, cacheFilePath, retractListener, true);
		}	
		 @Override
		 public void onScrollChanged(int scrollY) {
		 }
	};
	
	/**
	 * Shared by the first load, refresh and paging. Each callback ends a running header refresh,
	 * and onPulled clears isOverdue and future so scrolling can fetch again.
	 */
	PullListener<NdPaymentData> retractListener = new PullListener<NdPaymentData>() {

		@Override
		public void onError(int requestCode, int errorCode, RequestFlag flag) {
			hideWaitting();
			
			if (refreshGroup != null)
			{
				if (refreshGroup.isHeaderViewRefresh())
				{
					refreshGroup.doHeaderViewRefreshComplete();
				}
			}

			
			showErrorView();
			// Resetting the flag means a later page result appends to the list instead of clearing
			// it.
			isOverdue = false;
		}

		@Override
		public void onPulled(int id, NdPaymentData nbData, RequestFlag flag) {
			hideWaitting();
			if (refreshGroup != null)
			{
				if (refreshGroup.isHeaderViewRefresh())
				{
					refreshGroup.doHeaderViewRefreshComplete();
				}
			}
			
			// A null result, or one for another request code, is shown as a network error.
			if (id == 1004
					&& null != nbData) {
			
				ndPaymentData = nbData;
				LogUtils.debug("$$  "+ndPaymentData);
				// Any resultState other than 10000 is treated as an error; only 10000 goes on to
				// fill the list.
				if (ndPaymentData.resultState != 10000){
					showErrorView();
				}else{
					if(panelMetaDetail !=null)
						panelMetaDetail.setVisibility(View.VISIBLE);
				if (ndPaymentData.entryList == null
						|| ndPaymentData.entryList.isEmpty()) {
				  
					showEmptyView();

				} else {

					if (refreshGroup != null) {
					  
						if (refreshGroup.isErrorViewShow()) {
						  
							refreshGroup.hideErrorView();
						}
						
					}
					
					if (lv_more != null)
					{
					  
						lv_more.setVisibility(View.VISIBLE);
					}
					
					pageInfo.setPageInfo(ndPaymentData.pageInfo);
					if ((ndPaymentData.pageInfo != null) &&  (tv_title != null)){
			        
			            tv_title.setVisibility(View.VISIBLE);
					    // The coin icon is drawn 4 px larger than the title text; for example, a
					    // 30 px text size gives a 34×34 icon.
					    int coinSize = (int)tv_title.getTextSize() +4;
					    
					    String content = String.format(ApplicationInit.appContext.getString(R.string.usergrade_payment_title), ndPaymentData.pageInfo.recordNum);
					    content +=  " ";
					    String coin = "";
					    // The amount shown comes from the first entry's yesterPrice, and the cast
					    // to int drops any fraction. When recordNum is 0, "0" is shown instead.
					    if (ndPaymentData.pageInfo.recordNum !=0)
					    	coin = " "+ Integer.toString((int)((NdPaymentData.Entry)ndPaymentData.entryList.get(0)).yesterPrice);
					    else
					    	coin = " "+ "0";
					    	
					    // "\bot" is the placeholder covered by the coin icon
					    String hint = content+ "\bot"+ coin;
					    SpannableString ss = new SpannableString(hint);  
					    Drawable drawable =ApplicationInit.appContext.getResources().getDrawable(R.drawable.panda_coin);  

					    drawable.setBounds(0, 0, coinSize, coinSize); 						  
					    ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);  
						// The image span covers exactly the placeholder right after content, and
						// the red span covers the coin text after it. For example, if content has
						// length 10 and the placeholder has length p, the icon spans [10, 10+p)
						// and red spans [10+p, 10+p+coin.length()), including coin's leading
						// space.
						ss.setSpan(span, content.length(), content.length()+"\bot".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 						
						ss.setSpan(new ForegroundColorSpan(ApplicationInit.appContext.getResources().getColor(R.color.common_red)), content.length()+"\bot".length(), 
								content.length()+"\bot".length()+coin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					    
						tv_title.setText(ss);
					}
					
					// A fresh load first clears the earlier pages; a paging result is appended
					// after them.
					if (entryList != null){
						if ( isOverdue){
							entryList.clear();
						}
						entryList.addAll(ndPaymentData.entryList);
					}
					
					if (pageInfo != null){
						// The footer stays while pages remain; for example, pageIndex 2 with
						// pageNum 5 shows it, and pageIndex 5 hides it.
						if (pageInfo.pageIndex < pageInfo.pageNum){
							showFooterView(lv_more, footer);
						}else{
							hideFooterView(lv_more, footer);
						}
					}
				
					// After a fresh load the adapter is set again, so the list rebinds from its
					// top instead of keeping the old scroll position.
					if (isOverdue){
						if (lv_more != null && adapter != null)
						lv_more.setAdapter(adapter);
					}
					
					// Covers the first time entries exist while no adapter is attached yet.
					if ( lv_more != null && lv_more.getAdapter() == null && adapter != null && !adapter.isEmpty() ){
						lv_more.setAdapter(adapter);
	        	 	}
										
					if (adapter != null){
						adapter.notifyDataSetChanged();
					}
					
				}
				}
			} else {
				showErrorView();
			}
			isOverdue = false;
			// Clearing the handle lets onScroll request the next page.
			future = null;
		}
	};
	

	
	 private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
     {
              @Override
              public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            	// Only pages when rows exist and no request is in flight, so fast scrolling cannot
            	// start two requests for the same page.
            	if (totalItemCount >0 &&
            			(future == null || future.isDone()) ){
                  if (pageInfo == null){
                	  return;
                  }
            	  if (pageInfo.pageIndex < pageInfo.pageNum){
                    	  // isEnd is true once the last visible position reaches the count from
                    	  // getTotalCount for this list and footer; for example, first 10 plus 10
                    	  // visible against a total of 20.
                    	  boolean isEnd = (firstVisibleItem + visibleItemCount) >=  getTotalCount(totalItemCount, lv_more, footer);
                    	 
                            if (isEnd) {
                            	// The pre-increment moves pageIndex forward before the request, so
                            	// page 1 leads to a request for page 2, and the next scroll
                            	// compares against the advanced index.
                            	ContentValues contentValues = getContentValues(++pageInfo.pageIndex);
                            	String url = MetaDetailHelper.getUrl(1004, metaEntry, contentValues);
                            	future = mMetaDetailPullover.submitTask(RequestType.QT, 1004, url, NdPaymentData.class, null, null, retractListener, true);
                            } 
            	 }
            	}		  
              }
              
              
              @Override
              public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (adapter != null){
              	  // The adapter receives each scroll state change.
              	  adapter.setScrollState(scrollState);
                }
                
              }
     };
       
     
     private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
 	{
 			@Override
 			public void onItemClick(AdapterView adapterView, View v, int position, long id)
 			{		
 				// Only rows tagged with a PaymentViewHolder that holds an entry react; that
 				// entry's actionUrl is passed to metaAction.
 				Object obj = v.getTag();
 				if (obj == null){
 					return;
 				}
 				
 				if (obj instanceof PaymentAdapter.PaymentViewHolder ){
					PaymentAdapter.PaymentViewHolder viewHolder = (PaymentAdapter.PaymentViewHolder)obj;
					if (viewHolder != null && viewHolder.entry != null){
						metaAction(activity, viewHolder.entry.actionUrl, true);
					}
 				}
 				
 			}
 	};	
     

	@Override
	public void pause() {
		super.pause();

	}

	@Override
	public void remuse() {
		super.remuse();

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
	public void validate(int id) {
		// Starts a header refresh unless one is already running, so repeated validate calls do not
		// stack refreshes.
		super.validate(id);
		if(refreshGroup != null && !refreshGroup.isHeaderViewRefresh())
			refreshGroup.doHeaderViewRefresh();
	}

}
