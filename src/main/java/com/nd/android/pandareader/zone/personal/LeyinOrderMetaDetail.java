/*
 * Shows a paged list of order entries inside a pull-to-refresh panel and loads them with request
 * code 1012. onCreate prepares the data, then the views, then asks for page 1, which may be served
 * from a cache file. A header refresh, scrolling near the list end and validate can each start
 * further requests, and every response goes to retractListener. The listener merges entries into
 * entryList, which is the same list the adapter reads. isOverdue decides whether a response
 * replaces the list or is appended to it, and future holds the request in flight so scrolling
 * starts only one page load at a time.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.zone.personal.adapter.LeyinOrderAdapter;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdLeyinOrderData;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class LeyinOrderMetaDetail extends MetaDetail {
    LeyinOrderAdapter adapter;
    BaseNdData.Pagination pageInfo;
    /**
     * The request in flight; it is cleared after a response and cancelled on refresh or destroy,
     * and while it is pending the scroll listener will not start another page.
     */
    Future<?> future;
    RefreshGroup refreshGroup;
    NdLeyinOrderData ndLeyinOrderData;
    /**
     * Passed to the adapter in initData, so it must only be mutated, never reassigned, or the
     * adapter would keep showing the old list.
     */
    ArrayList entryList;

    TextView tv_title;// 乐影的总个数显示
    ListView lv_more;// 显示乐影订单ListView
    LinearLayout footer;// lv_more的脚部
    protected View panelMetaDetail;  // 最外面的根放置的是refreshGroup

    /**
     * True when the next response should replace entryList rather than extend it; it is set by a
     * header refresh or by an expired cache in onCreate, and reset after every response.
     */
    boolean isOverdue;

    private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (future != null && !future.isDone()) {
                future.cancel(true);
                future = null;
            }

            if (mMetaDetailPullover != null) {
                mMetaDetailPullover.cancel();
            }

            pageInfo = new BaseNdData.Pagination();
            pageInfo.pageIndex = 1;

            isOverdue = true;

            ContentValues contentValues = getContentValues(pageInfo.pageIndex);
            String url = MetaDetailHelper.getUrl(1012, metaEntry, contentValues);
            String cacheFilePath = NdDataLoader.buildCacheFilePath(RequestType.QT, 1012, null, contentValues);
            future = mMetaDetailPullover.submitTask(RequestType.QT, 1012, url, NdLeyinOrderData.class, null, cacheFilePath, retractListener, true);
        }

        @Override
        public void onScrollChanged(int offset) {
        }
    };
    
    PullListener retractListener = new PullListener() {

        @Override
        public void onError(int iErrorCode, int iRequestType, RequestFlag flag) {
            hideWaitting();
            if(refreshGroup != null && refreshGroup.isHeaderViewRefresh()){
                refreshGroup.doHeaderViewRefreshComplete();
            }
            showErrorView();
            // Undoes the advance made by the scroll listener: if loading page 3 fails, pageIndex
            // drops back to 2 so the next scroll retries page 3; a refresh is not stepped back
            // because it restarts at 1.
            if (!isOverdue && pageInfo != null && pageInfo.pageIndex > 1) {
                pageInfo.pageIndex--;
            }
            isOverdue = false;
        }

        public void onPulled(int iRequestType, NdLeyinOrderData ndLeyinOrderData, RequestFlag flag) {
            hideWaitting();
            if(refreshGroup != null && refreshGroup.isHeaderViewRefresh()){
                refreshGroup.doHeaderViewRefreshComplete();
            }

            // Only a 1012 response with resultState 10000 and a non-empty entry list updates the
            // rows; an empty result goes to showEmptyView and anything else to showErrorView.
            if (iRequestType == 1012 && ndLeyinOrderData != null) {
                LeyinOrderMetaDetail.this.ndLeyinOrderData = ndLeyinOrderData;
                LogUtils.debug("$$  " + ndLeyinOrderData);
                if (ndLeyinOrderData.resultState == 10000) {
                    if (ndLeyinOrderData.entryList != null && !ndLeyinOrderData.entryList.isEmpty()) {
                        if(refreshGroup != null && refreshGroup.isErrorViewShow()){
                            refreshGroup.hideErrorView();
                        }

                        if (ndLeyinOrderData.pageInfo != null && tv_title != null) {
                            tv_title.setVisibility(View.VISIBLE);
                            // The title shows the server's total recordNum, formatted into a
                            // string resource.
                            tv_title.setText(String.format(ApplicationInit.appContext.getString(R.string.usergrade_hero_title), ndLeyinOrderData.pageInfo.recordNum));
                        }

                        if (lv_more != null) {
                            lv_more.setVisibility(View.VISIBLE);
                        }

                        //分页信息
                        pageInfo.setPageInfo(ndLeyinOrderData.pageInfo);
                        //乐影数据
                        if (entryList != null) {
                            // A replace (refresh or expired cache) empties the list before the new
                            // page is added.
                            if (isOverdue) {
                                entryList.clear();
                            }
                            // Drops incoming entries that are already present (by equals via
                            // contains), so overlapping pages add no duplicates: with A,B shown
                            // and a page of B,C, only C is appended. Null entries are skipped by
                            // the check and so stay in the incoming list.
                            if (!entryList.isEmpty()) {
                                ArrayList<NdLeyinOrderData.Entry> repetitions = new ArrayList<NdLeyinOrderData.Entry>();
                                for (NdLeyinOrderData.Entry entry : (ArrayList<NdLeyinOrderData.Entry>) ndLeyinOrderData.entryList) {
                                    if (entry == null) {
                                        continue;
                                    }
                                    if (entryList.contains(entry)) {
                                        repetitions.add(entry);
                                    }
                                }
                                ndLeyinOrderData.entryList.removeAll(repetitions);
                            }
                            entryList.addAll(ndLeyinOrderData.entryList);
                        }


                        if (pageInfo != null) {
                            // The loading footer stays while pages remain: pageIndex 2 of pageNum
                            // 3 shows it, and 3 of 3 hides it.
                            if (pageInfo.pageIndex < pageInfo.pageNum) {
                                showFooterView(lv_more, footer);
                            } else {
                                hideFooterView(lv_more, footer);
                            }
                        }

                        // 设置Adapter
                        if (isOverdue && lv_more != null && adapter != null) {
                            lv_more.setAdapter(adapter);
                        }
                        if (lv_more != null && lv_more.getAdapter() == null && adapter != null && !adapter.isEmpty()) {
                            lv_more.setAdapter(adapter);
                        }
                        // 通知adapter更新数据
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showEmptyView();
                    }

                } else {
                    showErrorView();
                }


            } else {
                showErrorView();
            }

            // Resets for the next response, so later pages append unless another refresh occurs,
            // and clears future so scrolling may load again.
            isOverdue = false;
            future = null;

        }

        @Override
        public void onPulled(int iRequestType, Object iRespondData, RequestFlag flag) {
            // The generic callback casts to the order type; a response of another type would throw
            // ClassCastException.
            onPulled(iRequestType, (NdLeyinOrderData) iRespondData, flag);
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter != null) {
                // The adapter receives every scroll state change.
                adapter.setScrollState(scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The next page is requested only when no request is pending, more pages remain, and
            // the visible rows reach the count getTotalCount works out from the list and the
            // footer.
            if (totalItemCount > 0 && (future == null || future.isDone())) {
                if (pageInfo != null && pageInfo.pageIndex < pageInfo.pageNum && firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_more, footer)) {
                    // pageIndex is advanced before the request is sent; onError steps it back if
                    // the request fails.
                    String url = MetaDetailHelper.getUrl(1012, metaEntry, getContentValues(++pageInfo.pageIndex));
                    // Later pages are requested without a cache file path, so only page 1 goes to
                    // the cache.
                    future = mMetaDetailPullover.submitTask(RequestType.QT, 1012, url, NdLeyinOrderData.class, null, null, retractListener, true);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row is identified by the view holder kept in the view's tag, and its
            // ActionUrl, when not empty, is opened through metaAction.
            Object object = view.getTag();
            if (object != null && object instanceof LeyinOrderAdapter.LeyinOrderViewHolder) {
                LeyinOrderAdapter.LeyinOrderViewHolder viewHolder = (LeyinOrderAdapter.LeyinOrderViewHolder) object;
                if(viewHolder != null && viewHolder.entry != null && !TextUtils.isEmpty(viewHolder.entry.ActionUrl)){
                     LeyinOrderMetaDetail.metaAction(activity, viewHolder.entry.ActionUrl, true);
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from the adapter reuse the item handler with a null parent and -1 position,
            // which works because that handler reads only the view's tag.
            onItemClickListener.onItemClick(null, v, -1, -1);
        }
    };

    /**
     * Builds the paging query: page 3 gives pi=3 and ps=20, so each page holds at most 20 entries.
     */
    final ContentValues getContentValues(int pageIndex) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pi", pageIndex);
        contentValues.put("ps", 20);
        return contentValues;
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Runs before initView and before the first request in onCreate, because the request reads
        // pageInfo.pageIndex.
        ndLeyinOrderData = null;
        pageInfo = new BaseNdData.Pagination();
        pageInfo.pageIndex = 1;
        entryList = new ArrayList();
        adapter = new LeyinOrderAdapter(activity);
        adapter.setDrawablePullover(mDrawablePullover);
        adapter.setEntryList(entryList);
        adapter.setOnClickListener(onClickListener);
        isOverdue = false;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The list starts hidden and is shown only after a successful non-empty page; the footer
        // is inflated here but only added through showFooterView.
        panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_2, null);
        refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
        refreshGroup.setMode(3);
        refreshGroup.hideErrorView();
        refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
        tv_title = (TextView) panelMetaDetail.findViewById(R.id.tv_title);
        lv_more = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
        lv_more.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_more.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_more.setDividerHeight(0);
        lv_more.setFadingEdgeLength(0);
        lv_more.setCacheColorHint(0);
        lv_more.setFastScrollEnabled(true);
        lv_more.setOnScrollListener(onScrollListener);
        lv_more.setOnItemClickListener(onItemClickListener);
        lv_more.setFooterDividersEnabled(true);
        lv_more.setVisibility(View.GONE);
        footer = (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);
    }

    /**
     * 显示空数据信息
     */
    final void showEmptyView() {
        // Acts only when no rows are shown, so an empty later page leaves the existing rows in
        // place.
        if (entryList == null || entryList.isEmpty()) {
            if(tv_title != null){
                tv_title.setVisibility(View.GONE);
            }
            if(lv_more != null){
                lv_more.setVisibility(View.GONE);
            }
            if(refreshGroup != null){
                refreshGroup.setErrorMessage(activity.getString(R.string.meta_leyinorder_none));
                refreshGroup.showErrorView();
            }
        }
    }


    /**
     * 显示错误信息
     */
    final void showErrorView() {
        // The error panel replaces the list only when it is empty; the network toast is shown in
        // every case, for example when loading page 3 fails under rows already shown.
        if (entryList == null || entryList.isEmpty()) {
            if(tv_title != null){
                tv_title.setVisibility(View.GONE);
            }
            if(lv_more != null){
                lv_more.setVisibility(View.GONE);
            }
            if(refreshGroup != null){
                refreshGroup.resetErrorMessage();
                refreshGroup.showErrorView();
            }

        }

        ToastUtil.show(R.string.meta_network_error);
    }


    @Override
    public void destroy() {
        // Cancels the pending request and releases the pullover, setting it to null so later code
        // that checks for null will skip it.
        super.destroy();
        if (future != null && !future.isDone()) {
            future.cancel(true);
            future = null;
        }
        if (mMetaDetailPullover != null) {
            mMetaDetailPullover.release();
            mMetaDetailPullover = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public Meta getMeta() {
        return Meta.leyin;
    }

    @Override
    public View getView() {
        return panelMetaDetail;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        // No request starts without a pullover; with an expired cache file, isOverdue makes the
        // response replace the list.
        if (mMetaDetailPullover != null) {
            ContentValues contentValues = getContentValues(pageInfo.pageIndex);
            String cacheFilePath = NdDataLoader.buildCacheFilePath(RequestType.QT, 1012, null, contentValues);
            isOverdue = NdDataLoader.isExpired(cacheFilePath);
            String url = MetaDetailHelper.getUrl(1012, metaEntry, contentValues);
            future = mMetaDetailPullover.submitTask(RequestType.QT, 1012, url, NdLeyinOrderData.class, null, cacheFilePath, retractListener, false);
            showWaitting();
        }
    }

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
    public void validate(int netType) {
        super.validate(netType);
        // Starts a header refresh unless one is already running.
        if(refreshGroup != null && !refreshGroup.isHeaderViewRefresh()){
            refreshGroup.doHeaderViewRefresh();
        }
    }
}
