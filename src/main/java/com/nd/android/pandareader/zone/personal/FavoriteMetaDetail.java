/*
 * Shows a user's favorites split over four tabs, each with its own list, footer, empty view,
 * refresh group, pagination and entry list, all kept in parallel fields. Selecting a tab rebuilds
 * the state of every tab through initData, then resetTabPanel shows that tab's panel and, when its
 * list is empty, submits a paged request whose FavoriteFlag carries the tab's resType tag (5, 8,
 * 11 or 6 for tabs 1 to 4). One retractListener receives every response and uses that tag to put
 * the data into the matching list, or to show the matching empty or error view. The field tab
 * holds a 1-based tab number, while the request, refresh and view helpers are keyed by the resType
 * tag, so both mappings must be changed together when a tab is added or reordered.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.personal.adapter.FavoriteAdapter;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdFavoriteData;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 收藏详情
 */
public class FavoriteMetaDetail extends MetaDetail 
{
    /**
     * Menu item id looked up in prepareOptionsMenu and handled in optionsItemSelected, where it
     * starts the confirmed clearing of favorites.
     */
    private static final int MENU_CLEAR = 1000;
    
    /**
     * Root view inflated in initView and returned by getView; every per-tab view below is found
     * inside it.
     */
    protected View panelMetaDetail;
    private TextView rightView;
    private TabGroup tabGroup;
    /**
     * Tab indices counted from 0, while the field tab is one higher, so forceRefreshComplete
     * compares tab against the next constant up: TAG_TAB_SECOND (1) stands for the first tab.
     */
    public static final int TAG_TAB_FRIST = 0;
    public static final int TAG_TAB_SECOND = 1;
    public static final int TAG_TAB_THIRD = 2;
    public static final int TAG_TAB_FORTH = 3;
    
    /**
     * Outer panel of each tab; resetTabPanel makes all four INVISIBLE and then shows only the
     * current one.
     */
    private View panel_first;
    private View panel_second;
    private View panel_third;
    private View panel_forth;
    /**
     * Second panel per tab, hidden and shown in step with the matching panel_ view in
     * resetTabPanel.
     */
    private View panel_none_first;
    private View panel_none_second;
    private View panel_none_third;
    private View panel_none_forth;
    
    /**
     * List of the first tab; its visibility is switched by blockFinish, showEmptyView and
     * showErrorView.
     */
    ListView lv_first;
    /**
     * Footer rows inflated once per tab from meta_footer; the scroll and long-press handlers
     * attach them and the error and tab-change paths detach them.
     */
    LinearLayout footer_first;
    LinearLayout footer_second;
    LinearLayout footer_third;
    LinearLayout footer_forth;
    /**
     * Empty-state views, made VISIBLE when the matching list has no entries and GONE once a
     * response with entries arrives.
     */
    View none_first;
    View none_second;
    View none_third;
    View none_forth;
    /**
     * Refresh groups wrapping each tab's list; they carry the pull-down header refresh and the
     * error view.
     */
    RefreshGroup rg_first;
    RefreshGroup rg_second;
    RefreshGroup rg_third;
    RefreshGroup rg_forth;
    /**
     * Pagination per tab; initData and pull-down refresh set pageIndex to 1, and blockFinish
     * replaces the object with the one in the response, whose pageNum the scroll listeners compare
     * against.
     */
    BaseNdData.Pagination pageInfo_first;
    BaseNdData.Pagination pageInfo_second;
    BaseNdData.Pagination pageInfo_third;
    BaseNdData.Pagination pageInfo_forth;
 
    /**
     * Raw entry lists per tab, handed to the adapters; blockFinish fills them and item clicks read
     * their elements as UserGradeEntryItem.
     */
    ArrayList entryList_first;
    ArrayList entryList_second;
    ArrayList entryList_third;
    ArrayList entryList_forth;
    
    /**
     * Adapters recreated by initData on every tab change, all four sharing the one
     * mDrawablePullover made there.
     */
    FavoriteAdapter adapter_first;
    FavoriteAdapter adapter_second;
    FavoriteAdapter adapter_third;
    FavoriteAdapter adapter_forth;
    
    ListView lv_second;
    ListView lv_third;
    ListView lv_forth;
    
    /**
     * Set when a pull-down refresh starts on that tab and cleared again in refreshViewComplete.
     */
    boolean isOverdue_first;
    boolean isOverdue_second;
    boolean isOverdue_third;
    boolean isOverdue_forth;
    
    /**
     * The most recent request submitted by resetTabPanel; cancelled there before a new one is sent
     * and in destroy.
     */
    Future future;
    
    /**
     * Last response handled by blockFinish, overwritten by each one whichever tab it belongs to.
     */
    NdFavoriteData ndFavoriteData;
    
    /**
     * Holder of the row most recently long-pressed, set in onItemLongClickListener.
     */
    FavoriteAdapter.FavoriteViewHolder holder;
    
    /**
     * Current tab as 1 to 4, set from the 0-based index in tabChangeListener; it stays 0 until a
     * tab is selected, and every switch on it then matches no case.
     */
    int tab;
    
    public int whichDelete;

    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    {
        // initData has to run before any tab is selected, since the tab listener and resetTabPanel
        // use the adapters, lists and pagination it creates; initView must then find the views
        // before index 0 is selected, which the tab listener maps to tab 1.
        super.onCreate(savedInstanceState);
        
        initData();
        initView();
        
        if (tabGroup != null) {
            tabGroup.setSelectedTabIndex(0);
        }
    }

    /**
     * Ends a running header refresh on every tab other than the current one, so a switch leaves no
     * spinner running on a hidden tab. Because tab is 1-based, rg_first is skipped when tab is 1
     * (TAG_TAB_SECOND), rg_third when tab is 3, and rg_forth when tab is 4.
     */
    private void forceRefreshComplete() 
    {
        if ((rg_first != null) && (rg_first.isHeaderViewRefresh()) && (tab != TAG_TAB_SECOND)) 
        {
            rg_first.doHeaderViewRefreshComplete();
        }
        if ((rg_second != null) && (rg_second.isHeaderViewRefresh()) && (tab != TAG_TAB_THIRD)) 
        {
            rg_second.doHeaderViewRefreshComplete(); 
        }
        if ((rg_third != null) && (rg_third.isHeaderViewRefresh()) && (tab != TAG_TAB_FORTH)) 
        {
            rg_third.doHeaderViewRefreshComplete();
        }
        if ((rg_forth != null) && (rg_forth.isHeaderViewRefresh()) && (tab != 4)) 
        {
            rg_forth.doHeaderViewRefreshComplete();
        }
    }
    
    /**
     * Builds fresh state for all four tabs, not only the one being shown: each gets a new
     * Pagination at page 1, an empty list, a new adapter bound to that list and a cleared overdue
     * flag. All adapters share one new DrawableCache, so calling this again, as every tab change
     * does, drops loaded entries and cached drawables for every tab.
     */
    private void initData() 
    {
        ndFavoriteData = null;
        
        mDrawablePullover = new DrawableCache();
        
        pageInfo_first = new BaseNdData.Pagination();
        pageInfo_first.pageIndex = 1;
        entryList_first = new ArrayList();
        adapter_first = new FavoriteAdapter(activity);
        adapter_first.setDrawablePullover(mDrawablePullover);
        adapter_first.setEntryList(entryList_first);
        isOverdue_first = false;
        
        pageInfo_second = new BaseNdData.Pagination();
        pageInfo_second.pageIndex = 1;
        entryList_second = new ArrayList();
        adapter_second = new FavoriteAdapter(activity);
        adapter_second.setDrawablePullover(mDrawablePullover);
        adapter_second.setEntryList(entryList_second);
        isOverdue_second = false;
        
        pageInfo_third = new BaseNdData.Pagination();
        pageInfo_third.pageIndex = 1;
        entryList_third = new ArrayList();
        adapter_third = new FavoriteAdapter(activity);
        adapter_third.setDrawablePullover(mDrawablePullover);
        adapter_third.setEntryList(entryList_third);
        isOverdue_third = false;
        
        pageInfo_forth = new BaseNdData.Pagination();
        pageInfo_forth.pageIndex = 1;
        entryList_forth = new ArrayList();
        adapter_forth = new FavoriteAdapter(activity);
        adapter_forth.setDrawablePullover(mDrawablePullover);
        adapter_forth.setEntryList(entryList_forth);
        isOverdue_forth = false;
        
        holder = null;
    }
    
    /**
     * Finds and configures the views of all four tabs inside the inflated layout; the four blocks
     * match apart from field names and the tag each refresh listener passes to validate. Lists and
     * none views start GONE and panels INVISIBLE, and they become visible only through
     * resetTabPanel, blockFinish and the empty or error helpers.
     */
    private void initView() 
    {
        // The right-hand title view gets its background but is cleared and hidden.
        rightView = (TextView)activity.findViewById(R.id.right_view);
        rightView.setBackgroundResource(R.drawable.shelf_menu_selector);
        rightView.setText("");
        rightView.setVisibility(View.GONE);
        
        panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_5, null);
        
        tabGroup = (TabGroup)panelMetaDetail.findViewById(R.id.tabGroup);
        // Tab titles come from string resources in this order; their positions 0 to 3 are the
        // indices tabChangeListener turns into tab 1 to 4.
        tabGroup.setTabs(new TabItem[]{ 
                new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_favorite_first)),
                new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_favorite_second)),
                new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_favorite_third)),
                new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_favorite_forth)),
                });
        tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
        tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
        tabGroup.setTabBackgroundResource(R.drawable.title_selector);
        
        tabGroup.setOnTabChangeListener(tabChangeListener);
        
        SkinManager.getInstance().applySkin(tabGroup);
        
        
        panel_first = panelMetaDetail.findViewById(R.id.panel_first);
        panel_first.setVisibility(View.INVISIBLE);
       
        lv_first = ((ListView)panelMetaDetail.findViewById(R.id.lv_first));
        // The same list styling is repeated for all four lists below.
        lv_first.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_first.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_first.setDividerHeight(0);
        lv_first.setFadingEdgeLength(0);
        lv_first.setCacheColorHint(0); 
        lv_first.setFastScrollEnabled(true);
        // Each list has its own scroll listener, because the footer rule reads that tab's own
        // pagination and entry list.
        lv_first.setOnScrollListener(onScrollListener_first);
       
        // Item clicks go to a FavoriteMetaDetailItemClickListener given this detail, while all
        // four lists share onItemLongClickListener.
        lv_first.setOnItemClickListener(new FavoriteMetaDetailItemClickListener(this));
        lv_first.setFooterDividersEnabled(true);
        lv_first.setOnItemLongClickListener(onItemLongClickListener);
        lv_first.setVisibility(View.GONE);
        
        // Footer is inflated but not attached; it is added only when more pages remain or a row is
        // long-pressed.
        footer_first = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
        
        panel_none_first = panelMetaDetail.findViewById(R.id.panel_none_first);
        panel_none_first.setVisibility(View.INVISIBLE);
        none_first = panelMetaDetail.findViewById(R.id.none_first);
        none_first.setVisibility(View.GONE);
        
        // The error view is hidden at start and turned on by showEmptyView and showErrorView when
        // the tab has no entries.
        rg_first = ((RefreshGroup)panelMetaDetail.findViewById(R.id.rg_first));
        rg_first.setMode(3);
        rg_first.setErrorImage(R.drawable.blank);
        rg_first.setErrorMessage("");
        rg_first.hideErrorView();
        
        rg_first.setOnHeaderViewRefreshListener(new RefreshGroup.OnHeaderViewRefreshListener()
       {
            public void onHeaderViewRefresh(RefreshGroup refreshGroup) 
            {
                // A pull-down on the first tab restarts paging: extendData is cleared and
                // pageIndex reset to 1, so the next tag 5 response replaces the list instead of
                // appending, then validate runs with this tab's tag.
                isOverdue_first = true;
                pageInfo_first.extendData.clear();
                pageInfo_first.pageIndex = 1;
                validate(5);
            }
       });
        
        panel_second = panelMetaDetail.findViewById(R.id.panel_second);
        panel_second.setVisibility(View.INVISIBLE);
       
        lv_second = ((ListView)panelMetaDetail.findViewById(R.id.lv_second));
        lv_second.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_second.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_second.setDividerHeight(0);
        lv_second.setFadingEdgeLength(0);
        lv_second.setCacheColorHint(0); 
        lv_second.setFastScrollEnabled(true);
        lv_second.setOnScrollListener(onScrollListener_second);
       
        lv_second.setOnItemClickListener(new FavoriteMetaDetailItemClickListener(this));
        lv_second.setFooterDividersEnabled(true);
        lv_second.setOnItemLongClickListener(onItemLongClickListener);
        lv_second.setVisibility(View.GONE);
        
        footer_second = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
        
        panel_none_second = panelMetaDetail.findViewById(R.id.panel_none_second);
        panel_none_second.setVisibility(View.INVISIBLE);
        none_second = panelMetaDetail.findViewById(R.id.none_second);
        none_second.setVisibility(View.GONE);
        
        rg_second = ((RefreshGroup)panelMetaDetail.findViewById(R.id.rg_second));
        rg_second.setMode(3);
        rg_second.setErrorImage(R.drawable.blank);
        rg_second.setErrorMessage("");
        rg_second.hideErrorView();
        rg_second.setOnHeaderViewRefreshListener(new RefreshGroup.OnHeaderViewRefreshListener()
        {
            public void onHeaderViewRefresh(RefreshGroup refreshGroup) 
            {
                // Same restart for the second tab, keyed by tag 8.
                isOverdue_second = true;
                pageInfo_second.extendData.clear();
                pageInfo_second.pageIndex = 1;
                validate(8);
            }
        });
        
        panel_third = panelMetaDetail.findViewById(R.id.panel_third);
        panel_third.setVisibility(View.INVISIBLE);
        
        lv_third = ((ListView)panelMetaDetail.findViewById(R.id.lv_third));
        lv_third.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_third.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_third.setDividerHeight(0);
        lv_third.setFadingEdgeLength(0);
        lv_third.setCacheColorHint(0); 
        lv_third.setFastScrollEnabled(true);
        lv_third.setOnScrollListener(onScrollListener_third);
       
        lv_third.setOnItemClickListener(new FavoriteMetaDetailItemClickListener(this));
        lv_third.setFooterDividersEnabled(true);
        lv_third.setOnItemLongClickListener(onItemLongClickListener);
        lv_third.setVisibility(View.GONE);
        
        footer_third = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
        
        panel_none_third = panelMetaDetail.findViewById(R.id.panel_none_third);
        panel_none_third.setVisibility(View.INVISIBLE);
        none_third = panelMetaDetail.findViewById(R.id.none_third);
        none_third.setVisibility(View.GONE);
        
        rg_third = ((RefreshGroup)panelMetaDetail.findViewById(R.id.rg_third));
        rg_third.setMode(3);
        rg_third.setErrorImage(R.drawable.blank);
        rg_third.setErrorMessage("");
        rg_third.hideErrorView();
        rg_third.setOnHeaderViewRefreshListener(new RefreshGroup.OnHeaderViewRefreshListener()
        {
            public void onHeaderViewRefresh(RefreshGroup refreshGroup) 
            {
                // Same restart for the third tab, keyed by tag 11.
                isOverdue_third = true;
                pageInfo_third.extendData.clear();
                pageInfo_third.pageIndex = 1;
                validate(11);
            }
        });
        
        panel_forth = panelMetaDetail.findViewById(R.id.panel_forth);
        panel_forth.setVisibility(View.INVISIBLE);
       
        lv_forth = ((ListView)panelMetaDetail.findViewById(R.id.lv_forth));
        lv_forth.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_forth.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_forth.setDividerHeight(0);
        lv_forth.setFadingEdgeLength(0);
        lv_forth.setCacheColorHint(0); 
        lv_forth.setFastScrollEnabled(true);
        lv_forth.setOnScrollListener(onScrollListener_forth);
       
        lv_forth.setOnItemClickListener(new FavoriteMetaDetailItemClickListener(this));
        lv_forth.setFooterDividersEnabled(true);
        lv_forth.setOnItemLongClickListener(onItemLongClickListener);
        lv_forth.setVisibility(View.GONE);
        
        footer_forth = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
        
        panel_none_forth = panelMetaDetail.findViewById(R.id.panel_none_forth);
        panel_none_forth.setVisibility(View.INVISIBLE);
        none_forth = panelMetaDetail.findViewById(R.id.none_forth);
        none_forth.setVisibility(View.GONE);
        
        rg_forth = ((RefreshGroup)panelMetaDetail.findViewById(R.id.rg_forth));
        rg_forth.setMode(3);
        rg_forth.setErrorImage(R.drawable.blank);
        rg_forth.setErrorMessage("");
        rg_forth.hideErrorView();
        rg_forth.setOnHeaderViewRefreshListener(new RefreshGroup.OnHeaderViewRefreshListener()
       {
            public void onHeaderViewRefresh(RefreshGroup refreshGroup) 
            {
                // Same restart for the fourth tab, keyed by tag 6.
                isOverdue_forth = true;
                pageInfo_forth.extendData.clear();
                pageInfo_forth.pageIndex = 1;
                validate(6);
            }
       });
    }

    /**
     * Ends the header refresh of the tab whose tag is given and clears that tab's overdue flag; an
     * unknown tag does nothing. Unlike forceRefreshComplete it does not look at the current tab.
     */
    final void refreshViewComplete(int metaTag) 
    {
        switch (metaTag)
        {
        case 5:
        {
            if ((rg_first != null) && (rg_first.isHeaderViewRefresh())) 
            {
                rg_first.doHeaderViewRefreshComplete();
            }
            
            isOverdue_first = false;
        }
        break;
        case 8:
        {
            if ((rg_second != null) && (rg_second.isHeaderViewRefresh())) 
            {
                rg_second.doHeaderViewRefreshComplete();
            }
            isOverdue_second = false;
        }
        break;
        case 11:
        {
            if ((rg_third != null) && (rg_third.isHeaderViewRefresh())) 
            {
                rg_third.doHeaderViewRefreshComplete();
            }
            isOverdue_third = false;
        }
        break;
        case 6:
        {
            if ((rg_forth != null) && (rg_forth.isHeaderViewRefresh())) 
            {
                rg_forth.doHeaderViewRefreshComplete();
            }
            isOverdue_forth = false;
        }
        break;
        }
    }
    
    /**
     * Shows the current tab and loads its first data when needed. The wait indicator, pullover
     * work and last future are stopped first, so no earlier tab's request stays pending, then all
     * eight panels are hidden and only the current tab's pair is shown again. With tab 0 nothing
     * is shown and no request is sent.
     */
    final void resetTabPanel()
    {
        hideWaitting();
        if (mMetaDetailPullover != null) 
        {    
            mMetaDetailPullover.cancel();
        }
        if (future != null) 
        {    
            future.cancel(true);
            future = null;
        }

        panel_first.setVisibility(View.INVISIBLE);
        panel_none_first.setVisibility(View.INVISIBLE);
        panel_second.setVisibility(View.INVISIBLE);
        panel_none_second.setVisibility(View.INVISIBLE);
        panel_third.setVisibility(View.INVISIBLE);
        panel_none_third.setVisibility(View.INVISIBLE);
        
        panel_forth.setVisibility(View.INVISIBLE);
        panel_none_forth.setVisibility(View.INVISIBLE);
        String resType_url = null;
        String cachedFilePath = null;
        switch (tab) 
        {
        case 1:
            FavoriteFlag flag = null;
            forceRefreshComplete();
            
            panel_first.setVisibility(View.VISIBLE);
            panel_none_first.setVisibility(View.VISIBLE);
            // No request is sent when the list already holds entries or the error view is up; the
            // method then returns before showWaitting. Reached from tabChangeListener right after
            // initData and hideErrorView, the list is empty and the error view hidden, so a
            // request follows.
            if ((entryList_first == null) || (!entryList_first.isEmpty()) || (rg_first.isErrorViewShow())) 
            {      
                return;
            }
            // The flag carries tag 5 so retractListener sends the response to this tab's list.
            flag = new FavoriteFlag(5);
            
            ContentValues cv6 = getContentValues(pageInfo_first.pageIndex,5);
            resType_url = MetaDetailHelper.getUrl(1003, metaEntry, cv6);
            // The first tab passes no cache file path, while the other three pass one when
            // requesting page 1.
            future = mMetaDetailPullover.submitTask(RequestType.QT, 1003, resType_url, NdFavoriteData.class, flag, null, retractListener, true);
            // The wait indicator is shown only after a request was submitted; hideWaitting at the
            // top of the next call clears it.
            showWaitting();
            break;
        case 2:
            FavoriteFlag secondFlag = null;
            forceRefreshComplete();
            
            panel_second.setVisibility(View.VISIBLE);
            panel_none_second.setVisibility(View.VISIBLE); 
            if ((entryList_second == null) || (!entryList_second.isEmpty()) || (rg_second.isErrorViewShow())) 
            {      
                return;
            }
            
            secondFlag = new FavoriteFlag(8);
            
            ContentValues cv8 = getContentValues(pageInfo_second.pageIndex,8);
            
            // Cache path built from the request type, id 1003, flag and parameters, so it differs
            // per tab and per page; it is passed on only when pageIndex is 1.
            cachedFilePath = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, secondFlag, cv8);
            
            resType_url = MetaDetailHelper.getUrl(1003, metaEntry, cv8);
            future = mMetaDetailPullover.submitTask(RequestType.QT, 1003, resType_url, NdFavoriteData.class, secondFlag, pageInfo_second.pageIndex == 1 ? cachedFilePath : null, retractListener, true);
            showWaitting();
        break;
        case 3:
            FavoriteFlag thirdFlag = null;
            forceRefreshComplete();
            
            panel_third.setVisibility(View.VISIBLE);
            panel_none_third.setVisibility(View.VISIBLE);  
            if ((entryList_third == null) || (!entryList_third.isEmpty()) || (rg_third.isErrorViewShow())) 
            {      
                return;
            }
            thirdFlag = new FavoriteFlag(11);
            
            ContentValues cv11 = getContentValues(pageInfo_third.pageIndex,11);
            cachedFilePath = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, thirdFlag, cv11);
            resType_url = MetaDetailHelper.getUrl(1003, metaEntry, cv11);
            future = mMetaDetailPullover.submitTask(RequestType.QT, 1003, resType_url, NdFavoriteData.class, thirdFlag, pageInfo_third.pageIndex == 1 ? cachedFilePath : null, retractListener, true);
            showWaitting();
            break;
        case 4:
            FavoriteFlag forthFlag = null;
            forceRefreshComplete();
            
            panel_forth.setVisibility(View.VISIBLE);
            panel_none_forth.setVisibility(View.VISIBLE);
            if ((entryList_forth == null) || (!entryList_forth.isEmpty()) || (rg_forth.isErrorViewShow())) 
            {      
                return;
            }
            forthFlag = new FavoriteFlag(6);
            
            ContentValues cv6f = getContentValues(pageInfo_forth.pageIndex,6);
            cachedFilePath = NdDataLoader.buildCacheFilePath(RequestType.QT, 1003, forthFlag, cv6f);
            resType_url = MetaDetailHelper.getUrl(1003, metaEntry, cv6f);
            future = mMetaDetailPullover.submitTask(RequestType.QT, 1003, resType_url, NdFavoriteData.class ,forthFlag, pageInfo_forth.pageIndex == 1 ? cachedFilePath : null, retractListener, true);
            showWaitting();
            break;
        }
    }
    
    /**
     * Builds the query parameters for one page: resType is the tab tag, pi the page and ps a fixed
     * page size of 20. For example page 2 of the second tab gives resType=8, pi=2, ps=20, which
     * resetTabPanel passes to MetaDetailHelper.getUrl and buildCacheFilePath.
     */
    final ContentValues getContentValues(int pageIndex,int resType)
    {
        ContentValues cv4 = new ContentValues();
        cv4.put("resType", resType);
        cv4.put("pi", pageIndex);
        cv4.put("ps", 20);
        
        return cv4;
     }
    
    /**
     * Shows the empty state of the tab with the given tag only when its list is null or empty: the
     * list is hidden, the none view shown and the refresh group's error view turned on. A tab that
     * still has entries is left as it is, and an unknown tag does nothing.
     */
    final void showEmptyView(int tag) 
    {
        switch (tag)
        {
        case 5:
        {
            if ((entryList_first == null || entryList_first.isEmpty() )) 
            {
                if (lv_first != null) 
                {     
                    lv_first.setVisibility(View.GONE);
                }
                if (none_first != null) 
                {      
                    none_first.setVisibility(View.VISIBLE);
                }
                if (rg_first != null) 
                {      
                    rg_first.showErrorView();
                }
            }
        }
        break;
        case 8:
        {
            if ((entryList_second == null || entryList_second.isEmpty() )) 
            {
                if (lv_second != null) 
                {     
                    lv_second.setVisibility(View.GONE);
                }
                if (none_second != null) 
                {      
                    none_second.setVisibility(View.VISIBLE);
                }
                if (rg_second != null) 
                {      
                    rg_second.showErrorView();
                }
            }
        }
        break;
        case 11:
        {
            if ((entryList_third == null || entryList_third.isEmpty() )) 
            {
                if (lv_third != null) 
                {     
                    lv_third.setVisibility(View.GONE);
                }
                if (none_third != null) 
                {      
                    none_third.setVisibility(View.VISIBLE);
                }
                if (rg_third != null) 
                {      
                    rg_third.showErrorView();
                }
            }
        }
        break;
        case 6:
        {
            if ((entryList_forth == null || entryList_forth.isEmpty() )) 
            {
                if (lv_forth != null) 
                {     
                    lv_forth.setVisibility(View.GONE);
                }
                if (none_forth != null) 
                {      
                    none_forth.setVisibility(View.VISIBLE);
                }
                if (rg_forth != null) 
                {      
                    rg_forth.showErrorView();
                }
            }
        }
        break;
        }
       
    }
    
    /**
     * Makes the same view changes as showEmptyView, but also shows the network error toast for
     * each of the four tags, even when the list still has entries and stays on screen.
     */
    final void showErrorView(int tag) 
    {
        switch (tag)
        {
        case 5:
        {
            if ((entryList_first == null || entryList_first.isEmpty() )) 
            {
                if (lv_first != null) 
                {     
                    lv_first.setVisibility(View.GONE);
                }
                if (none_first != null) 
                {      
                    none_first.setVisibility(View.VISIBLE);
                }
                if (rg_first != null) 
                {      
                    rg_first.showErrorView();
                }
            }
            ToastUtil.show(R.string.meta_network_error);
        }
        break;
        case 8:
        {
            if ((entryList_second == null || entryList_second.isEmpty() )) 
            {
                if (lv_second != null) 
                {     
                    lv_second.setVisibility(View.GONE);
                }
                if (none_second != null) 
                {      
                    none_second.setVisibility(View.VISIBLE);
                }
                if (rg_second != null) 
                {      
                    rg_second.showErrorView();
                }
            }
            ToastUtil.show(R.string.meta_network_error);
        }
        break;
        case 11:
        {
            if ((entryList_third == null || entryList_third.isEmpty() )) 
            {
                if (lv_third != null) 
                {     
                    lv_third.setVisibility(View.GONE);
                }
                if (none_third != null) 
                {      
                    none_third.setVisibility(View.VISIBLE);
                }
                if (rg_third != null) 
                {      
                    rg_third.showErrorView();
                }
            }
            ToastUtil.show(R.string.meta_network_error);
        }
        break;
        case 6:
        {
            if ((entryList_forth == null || entryList_forth.isEmpty() )) 
            {
                if (lv_forth != null) 
                {     
                    lv_forth.setVisibility(View.GONE);
                }
                if (none_forth != null) 
                {      
                    none_forth.setVisibility(View.VISIBLE);
                }
                if (rg_forth != null) 
                {      
                    rg_forth.showErrorView();
                }
            }
            ToastUtil.show(R.string.meta_network_error);
        }
        break;
        }
       
        
    }
    /**
     * The future is cancelled only while still running, and the pullover is released after the
     * superclass has done its own teardown.
     */
    @Override
    public void destroy() 
    {    
        super.destroy();
        if ((future != null) && (!future.isDone())) 
        { 
            future.cancel(true);
        }
        if (mMetaDetailPullover != null) 
        {
            mMetaDetailPullover.release();
        }
    }
    
    @Override
    public void finish() 
    {
        super.finish();
    }
    /**
     * Also stored as the parent meta in the bundle built by onItemClickListener.
     */
    @Override
    public Meta getMeta() 
    {
        return Meta.favorite;
    }
    @Override
    public View getView() 
    {
        return panelMetaDetail;
    }
    
    /**
     * Clearing asks for confirmation first; the call then goes on to the superclass for every
     * item, MENU_CLEAR included.
     */
    @Override
    public boolean optionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
        case MENU_CLEAR:
        {
            DialogBuilder dialogBuilder = new DialogBuilder(activity);
            dialogBuilder.setMessage(R.string.clear_favorite_hint);
            dialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int which) {
                   
                    // On confirmation the clear request goes out through mMetaDetailPullover with
                    // retractListener, and only the second tab's local list is emptied and its
                    // page reset to 1; the other tabs keep their entries until the next tab change
                    // rebuilds them.
                    MetaDetailHelper.clearFavorite(mMetaDetailPullover, retractListener);
                    entryList_second.clear();
                    adapter_second.notifyDataSetChanged();
                    pageInfo_second.pageIndex = 1;
                }
            });
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogBuilder.show();
        }
        break;
        default:
            break;
        }
        
        return super.optionsItemSelected(item);
    }

    @Override
    public void pause() 
    {
        super.pause();
    }
    
    /**
     * When the clear item exists it is enabled only if the current tab has entries, and true is
     * returned without asking the superclass; when it is absent the superclass decides. With tab 0
     * no case matches and the item keeps its previous state.
     */
    @Override
    public boolean prepareOptionsMenu(Menu menu) 
    {
        boolean pkg = true;
        
        MenuItem menuItem = menu.findItem(MENU_CLEAR);
        if (menuItem != null) 
        {
            switch (tab)
            {
            case 1:
                menuItem.setEnabled((entryList_first != null) && (!entryList_first.isEmpty()));
                break;
            case 2:
                menuItem.setEnabled((entryList_second != null) && (!entryList_second.isEmpty()));
                break;
            case 3:
                menuItem.setEnabled((entryList_third != null) && (!entryList_third.isEmpty()));
                break;
            case 4:
                menuItem.setEnabled((entryList_forth != null) && (!entryList_forth.isEmpty()));
                break;
            }
        } 
        else 
        {
            pkg = super.prepareOptionsMenu(menu);
        }
        
        return (pkg);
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
    public void skinChanged() {
        super.skinChanged();
        
    }

    /**
     * After the superclass handles the tag, the matching refresh group is put into header refresh
     * unless it already is, so a pull-down that calls back here does not start a second refresh.
     * Tags 5, 8, 11 and 6 belong to tabs 1 to 4; any other tag only reaches the superclass.
     */
    @Override
    public void validate(int metaTag)
    {
        super.validate(metaTag);
        switch (metaTag) 
        {
        case 5:
        {
            if ((rg_first != null) && (!rg_first.isHeaderViewRefresh())) 
            {
                rg_first.doHeaderViewRefresh();
            }
        }
        break;
        case 8:
        {
            if ((rg_second != null) && (!rg_second.isHeaderViewRefresh())) 
            {
                rg_second.doHeaderViewRefresh();
            }
        }
        break;
        case 11:
        {
            if ((rg_third != null) && (!rg_third.isHeaderViewRefresh())) 
            {
                rg_third.doHeaderViewRefresh();
            }
        }
        break;
        case 6:
        {
            if ((rg_forth != null) && (!rg_forth.isHeaderViewRefresh())) 
            {
                rg_forth.doHeaderViewRefresh();
            }
        }
        break;
        }
    }

    /**
     * Runs on every tab switch: rebuilds all tab state, maps the 0-based index to tab, binds the
     * new adapter to the chosen tab's list and hides its error view, then lets resetTabPanel send
     * the first request.
     */
    private TabChangeListener tabChangeListener = new TabChangeListener()
    {
        public void onTabChanged(TabGroup tabGroup, int tab)
        {
            // initData runs first so the adapter bound below is the fresh one; binding before it
            // would leave the list on an adapter whose list initData has just replaced.
            initData();
            // 标签索引从0开始，tab从1开始
            FavoriteMetaDetail.this.tab = tab + 1;
            
            switch (FavoriteMetaDetail.this.tab)
            {
            case 1:
                // The footer is removed before the adapter is set, so the list starts with no
                // footer row; the scroll listener adds it back when more pages remain.
                lv_first.removeFooterView(footer_first);
                lv_first.setAdapter(adapter_first);
                rg_first.hideErrorView();
                break;
            case 2:
                lv_second.removeFooterView(footer_second);
                lv_second.setAdapter(adapter_second);
                rg_second.hideErrorView();
                break;
            case 3:
                lv_third.removeFooterView(footer_third);
                lv_third.setAdapter(adapter_third);
                rg_third.hideErrorView();
                break;
            case 4:
                lv_forth.removeFooterView(footer_forth);
                lv_forth.setAdapter(adapter_forth);
                rg_forth.hideErrorView();
                break;
            }
            
            resetTabPanel();
        }
    };
    
    
    /**
     * Remembers the visible window from onScroll and acts only when scrolling changes state.
     */
    private AbsListView.OnScrollListener onScrollListener_first = new AbsListView.OnScrollListener() {
        
        int currentScrollState;
        int visibleItemCount;
        int firstVisibleItem;
        
        public void onScroll(AbsListView absListView, int firstVisibleItem, int iVisibleItemCount,
                int totalItemCount) {
            
            this.firstVisibleItem = firstVisibleItem;
            visibleItemCount = iVisibleItemCount;
        }
        
        public void onScrollStateChanged(AbsListView absListView, int scrollState) 
        {    
            currentScrollState = scrollState;
            if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
            {
                // A footer is added only when all of these hold: pages remain (pageIndex below
                // pageNum), the visible window reaches the end of the list, the drawable cache is
                // absent or reports size 0, the list is non-empty and no footer is attached yet.
                // For example with 20 entries, firstVisibleItem 12 and 8 visible rows, 12 + 8 >=
                // 20, so on page 1 of 3 the footer appears.
                if ((pageInfo_first != null) && (pageInfo_first.pageIndex < pageInfo_first.pageNum) && (firstVisibleItem + visibleItemCount >= entryList_first.size()) && 
                      ((mDrawablePullover == null) || (mDrawablePullover.size() == 0)) && entryList_first.size() > 0 && lv_first.getFooterViewsCount() <= 0) 
                {
                    lv_first.addFooterView(footer_first);
                }
                // 当不滚动时显示已加载的头像
                int i = 0, k = adapter_first.getCount();
                // Each row is built once more with no recycled view and the result is discarded;
                // the calls are made for their effect inside the adapter.
                for (; i < k; i++) 
                {
                    adapter_first.getView(i, null, lv_first);
                }
            } 
            else
            {
                // 设置Adapter的状态已改变
                 adapter_first.setScrollState(-1);
            }
        }
    };
    
    /**
     * Same footer rule and idle handling as the first tab, applied to the second tab's pagination,
     * list and adapter.
     */
    private AbsListView.OnScrollListener onScrollListener_second = new AbsListView.OnScrollListener() 
    {
        
        int currentScrollState;
        int visibleItemCount;
        int firstVisibleItem;
        
        public void onScroll(AbsListView absListView, int firstVisibleItem, int iVisibleItemCount,
                int totalItemCount) {
            
            this.firstVisibleItem = firstVisibleItem;
            visibleItemCount = iVisibleItemCount;
        }
        
        public void onScrollStateChanged(AbsListView absListView, int scrollState) 
        {    
            currentScrollState = scrollState;
            if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                
                if ((pageInfo_second != null) && (pageInfo_second.pageIndex < pageInfo_second.pageNum) && (firstVisibleItem + visibleItemCount >= entryList_second.size()) && 
                      ((mDrawablePullover == null) || (mDrawablePullover.size() == 0)) && entryList_second.size() > 0 && lv_second.getFooterViewsCount() <= 0) {
                    lv_second.addFooterView(footer_second);
                    
                }
                // 当不滚动时显示已加载的头像
                for (int i = 0, k = adapter_second.getCount(); i < k; i++) 
                {
                    adapter_second.getView(i, null, lv_second);
                }
            }else {
                // 设置Adapter的状态已改变
                 adapter_second.setScrollState(-1);
            }
        }
    };
    
    /**
     * Same footer rule and idle handling as the first tab, applied to the third tab's pagination,
     * list and adapter.
     */
    private AbsListView.OnScrollListener onScrollListener_third = new AbsListView.OnScrollListener() 
    {
        
        int currentScrollState;
        int visibleItemCount;
        int firstVisibleItem;
        
        public void onScroll(AbsListView absListView, int firstVisibleItem, int iVisibleItemCount,
                int totalItemCount) {
            
            this.firstVisibleItem = firstVisibleItem;
            visibleItemCount = iVisibleItemCount;
        }
        
        public void onScrollStateChanged(AbsListView absListView, int scrollState) 
        {    
            currentScrollState = scrollState;
            if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                
                if ((pageInfo_third != null) && (pageInfo_third.pageIndex < pageInfo_third.pageNum) && (firstVisibleItem + visibleItemCount >= entryList_third.size()) && 
                      ((mDrawablePullover == null) || (mDrawablePullover.size() == 0)) && entryList_third.size() > 0 && lv_third.getFooterViewsCount() <= 0) {
                    lv_third.addFooterView(footer_third);
                    
                }
                // 当不滚动时显示已加载的头像
                for (int i = 0, k = adapter_third.getCount(); i < k; i++) 
                {
                    adapter_third.getView(i, null, lv_third);
                }
            }else {
                // 设置Adapter的状态已改变
                 adapter_third.setScrollState(-1);
            }
        }
    };
    /**
     * Same footer rule and idle handling as the first tab, applied to the fourth tab's pagination,
     * list and adapter.
     */
    private AbsListView.OnScrollListener onScrollListener_forth = new AbsListView.OnScrollListener() 
    {
        
        int currentScrollState;
        int visibleItemCount;
        int firstVisibleItem;
        
        public void onScroll(AbsListView absListView, int firstVisibleItem, int iVisibleItemCount,
                int totalItemCount) {
            
            this.firstVisibleItem = firstVisibleItem;
            visibleItemCount = iVisibleItemCount;
        }
        
        public void onScrollStateChanged(AbsListView absListView, int scrollState) 
        {    
            currentScrollState = scrollState;
            if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                
                if ((pageInfo_forth != null) && (pageInfo_forth.pageIndex < pageInfo_forth.pageNum) && (firstVisibleItem + visibleItemCount >= entryList_forth.size()) && 
                      ((mDrawablePullover == null) || (mDrawablePullover.size() == 0)) && entryList_forth.size() > 0 && lv_forth.getFooterViewsCount() <= 0) {
                    lv_forth.addFooterView(footer_forth);
                    
                }
                // 当不滚动时显示已加载的头像
                for (int i = 0, k = adapter_forth.getCount(); i < k; i++) 
                {
                    adapter_forth.getView(i, null, lv_forth);
                }
            }else {
                // 设置Adapter的状态已改变
                 adapter_forth.setScrollState(-1);
            }
        }
    };
    
    /**
     * One listener serves all four tabs; the FavoriteFlag on each call decides which tab's state
     * changes.
     */
    PullListener retractListener = new PullListener() 
    {
        // The loader reports through onPulled/onError; they hand on to blockFinish and error.
        public void onPulled(int requestId, Object data, RequestFlag flag)
        {
            // Responses are passed on as RequestType.QT with no URL, so the cache-only check at
            // the top of blockFinish does not stop them.
            blockFinish(flag, RequestType.QT, null, NdFavoriteData.class, data);
        }

        public void onError(int requestId, int errorCode, RequestFlag flag)
        {
            // Errors are passed on with no message or data; error uses only the flag's tag.
            error(flag, null, NdFavoriteData.class, null);
        }

        public void blockStart(Object flag, RequestType type, String url,
                Class<? extends BaseNdData> dataClazz, Object data) 
        {
        }
        
       
        // Applies a response to the tab named by the flag's tag. A missing or empty entry list
        // clears that tab and shows its empty view. Otherwise page 1 clears the list before
        // appending so a refresh replaces old entries, later pages append, and the list is shown
        // in place of the none view.
        public void blockFinish(Object flag, RequestType type, String url,
                Class<? extends BaseNdData> dataClazz, Object data) 
        {
            // 如果是缓存请求，且本地没有该缓存，则不做处理
            if ((type != RequestType.QT) && ((data == null) || (dataClazz == null))) 
            {     
                return;
            }
          
            // Null data returns with ndFavoriteData unchanged and no view touched.
            if(data!=null)
            {
                ndFavoriteData = ((NdFavoriteData)data); 
                
            }else
            {
                return;
            }
            
            // The flag's type is the tag set when resetTabPanel built the request.
            FavoriteFlag favoriteFlag = (FavoriteFlag)flag;
            
            switch (favoriteFlag.type) 
            {
            case 5:
            {
                if ((entryList_first != null) && (pageInfo_first != null))
                {     
                    if ((ndFavoriteData.entryList == null) || (ndFavoriteData.entryList.size() <= 0)) 
                    {    
                        entryList_first.clear();
                        
                        showEmptyView(5);
                        return;
                    }
                    // This check still reads the local pageIndex from before the response; on page
                    // 1 old entries are dropped so a pull-down refresh does not duplicate them.
                    if (pageInfo_first.pageIndex == 1) 
                    {     
                        entryList_first.clear();
                    }
                    // The server's pagination replaces the local object, so pageIndex and
                    // pageNum then come from the response, and the scroll listener reads
                    // pageNum from here.
                    pageInfo_first = ndFavoriteData.pageInfo;
                    entryList_first.addAll(ndFavoriteData.entryList);
                    lv_first.setVisibility(View.VISIBLE);
                    none_first.setVisibility(View.GONE);
                    // Here pageIndex comes from the response: page 1 rebinds the list to the
                    // adapter, later pages only notify it.
                    if (pageInfo_first.pageIndex > 1) 
                    {    
                        adapter_first.notifyDataSetChanged();
                    } else 
                    {
                        adapter_first.setEntryList(entryList_first);
                    }
                }
            }
            break;
            case 8:
            {
                if ((entryList_second != null) && (pageInfo_second != null))
                {     
                    if ((ndFavoriteData.entryList == null) || (ndFavoriteData.entryList.size() <= 0)) 
                    {    
                        entryList_second.clear();
                        
                        showEmptyView(8);
                        return;
                    }
                    if (pageInfo_second.pageIndex == 1) 
                    {     
                        entryList_second.clear();
                    }
                    // Same handling for the second tab as for tag 5, with pagination taken from
                    // the response.
                    pageInfo_second = ndFavoriteData.pageInfo;
                    entryList_second.addAll(ndFavoriteData.entryList);
                    lv_second.setVisibility(View.VISIBLE);
                    none_second.setVisibility(View.GONE);
                    if (pageInfo_second.pageIndex > 1) 
                    {    
                        adapter_second.notifyDataSetChanged();
                    } else 
                    {
                        adapter_second.setEntryList(entryList_second);
                    }
                }
            }
            break;
            case 11:
            {
                if ((entryList_third != null) && (pageInfo_third != null))
                {     
                    if ((ndFavoriteData.entryList == null) || (ndFavoriteData.entryList.size() <= 0)) 
                    {    
                        entryList_third.clear();
                        
                        showEmptyView(11);
                        return;
                    }
                    if (pageInfo_third.pageIndex == 1) 
                    {     
                        entryList_third.clear();
                    }
                    // Same handling for the third tab, keyed by tag 11.
                    pageInfo_third = ndFavoriteData.pageInfo;
                    entryList_third.addAll(ndFavoriteData.entryList);
                    lv_third.setVisibility(View.VISIBLE);
                    none_third.setVisibility(View.GONE);
                    if (pageInfo_third.pageIndex > 1) 
                    {    
                        adapter_third.notifyDataSetChanged();
                    } else 
                    {
                        adapter_third.setEntryList(entryList_third);
                    }
                }
            }
            break;
            case 6:
            {
                if ((entryList_forth != null) && (pageInfo_forth != null))
                {     
                    if ((ndFavoriteData.entryList == null) || (ndFavoriteData.entryList.size() <= 0)) 
                    {    
                        entryList_forth.clear();
                        
                        showEmptyView(6);
                        return;
                    }
                    if (pageInfo_forth.pageIndex == 1) 
                    {     
                        entryList_forth.clear();
                    }
                    // Same handling for the fourth tab, keyed by tag 6.
                    pageInfo_forth = ndFavoriteData.pageInfo;
                    entryList_forth.addAll(ndFavoriteData.entryList);
                    lv_forth.setVisibility(View.VISIBLE);
                    none_forth.setVisibility(View.GONE);
                    if (pageInfo_forth.pageIndex > 1) 
                    {    
                        adapter_forth.notifyDataSetChanged();
                    } else 
                    {
                        adapter_forth.setEntryList(entryList_forth);
                    }
                }
            }
            break;
            }
        }
        
        
    
        // Shows the tab's error state and toast, then detaches its footer so no load-more row
        // remains after a failed page; tags 8, 11 and 6 also notify the adapter.
        public void error(Object flag, Object message, Class<? extends BaseNdData> dataClazz, Object data) 
        {
            int type = ((FavoriteFlag) flag).type;
            showErrorView(type);
            switch (type) 
            {
            case 5:
            {
                if ((entryList_first != null ) && (lv_first != null)) 
                {      
                    lv_first.removeFooterView(footer_first);
                }
            }
            break;
            case 8:
            {
                if ((entryList_second != null ) && (lv_second != null)) 
                {      
                    lv_second.removeFooterView(footer_second);
                    adapter_second.notifyDataSetChanged();
                }
            }
            break;
            case 11:
            {
                if ((entryList_third != null ) && (lv_third != null)) 
                {      
                    lv_third.removeFooterView(footer_third);
                    adapter_third.notifyDataSetChanged();
                }
            }
            break;
            case 6:
            {
                if ((entryList_forth != null ) && (lv_forth != null)) 
                {      
                    lv_forth.removeFooterView(footer_forth);
                    adapter_forth.notifyDataSetChanged();
                }
            }
            break;
            }
        }
        // 取消异步加载数据时结束刷新
        public void cancel(Object flag, RequestType type, String url, Class<? extends BaseNdData> dataClazz, Object data) 
        {
            // If the cancelled tab still has no entries, its empty view is shown once its refresh
            // has ended.
            int tag = ((FavoriteFlag) flag).type;
            refreshViewComplete(tag);
            showEmptyView(tag);
        }
     
    };
    
    /**
     * Opens a zone detail for the clicked entry of the current tab, acting only when the click
     * came from that tab's list, checked by view id.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
    {
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long rowId) 
        {     
            ArrayList temp = null;
            int id = 0;
            switch (tab)
            {
            case 1:
                temp = entryList_first;
                id = R.id.lv_first;
                break;
            case 2:
                temp = entryList_second;
                id = R.id.lv_second;
                break;
            case 3:
                temp = entryList_third;
                id = R.id.lv_third;
                break;
            case 4:
                temp = entryList_forth;
                id = R.id.lv_forth;
                break;
            }
            
            // index is decremented before the bounds check, so list position 1 maps to entry 0;
            // with 3 entries, position 3 gives index 2 and is opened, while position 4 gives 3 and
            // is ignored.
            if ((adapterView != null) && (id == adapterView.getId()) && (temp != null) && (temp.size() > --index)) 
            {
                UserGradeEntryItem entryItem = (UserGradeEntryItem)temp.get(index);
                if (entryItem != null) 
                {    
                    Bundle bundle = new Bundle();
                    // The entry goes in as a MetaEntry, with Meta.favorite from getMeta as its
                    // parent.
                    bundle.putSerializable(MetaDetail.Parameter.META_ENTRY, (MetaEntry) entryItem);
                    bundle.putSerializable(MetaDetail.Parameter.META_PARENT, getMeta());
                    MetaDetailManager.showMetaDetail(activity, Meta.zone, bundle);
                }
            }
        }
    };
    
    /**
     * Toggles the remind view of the pressed row. Showing it attaches the current tab's footer
     * again, removed first so at most one is attached; hiding it leaves the footer alone. All four
     * adapters are then notified and false is returned.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() 
    {
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long rowId) 
        {
                // Rows whose tag is not a FavoriteViewHolder are ignored and the press is left
                // unconsumed.
                if (!(view.getTag() instanceof FavoriteAdapter.FavoriteViewHolder))
                {
                    return false;
                }
                holder = ((FavoriteAdapter.FavoriteViewHolder)view.getTag());
                // Remind is shown only when the row is not marked isDelete; a visible remind is
                // hidden whatever isDelete holds.
                if(!holder.isDelete && holder.remind.getVisibility() == View.GONE)
                {
                    holder.remind.setVisibility(View.VISIBLE);
                    switch (tab) 
                    {
                    case 1:
                    {
                        lv_first.removeFooterView(footer_first);
                        lv_first.addFooterView(footer_first);
                    }
                    break;
                    case 2:
                    {
                        lv_second.removeFooterView(footer_second);
                        lv_second.addFooterView(footer_second);
                    }
                    break;
                    case 3:
                    {
                        lv_third.removeFooterView(footer_third);
                        lv_third.addFooterView(footer_third);
                    }
                    break;
                    case 4:
                    {
                        lv_forth.removeFooterView(footer_forth);
                        lv_forth.addFooterView(footer_forth);
                    }
                    break;
                    }
                }else if(holder.remind.getVisibility() == View.VISIBLE)
                {
                    holder.remind.setVisibility(View.GONE);
                }  
                adapter_first.notifyDataSetChanged();
                adapter_second.notifyDataSetChanged();
                adapter_third.notifyDataSetChanged();
                adapter_forth.notifyDataSetChanged();
            return false;
        }
    };
    
    /**
     * Request flag that records which tab a request belongs to by its resType tag, so responses
     * sharing retractListener reach the right tab; the constructor argument is that tag (5, 8, 11
     * or 6), not the 1-based tab.
     */
    static class FavoriteFlag extends DoFlag
    {
        protected FavoriteFlag(int tab) {
            super();
            this.type = tab;
        }
        
        int type;
    }
}
