/*
 * Shows a paged ranking list of book entries, loaded page by page from the network and merged into
 * one list that the adapter renders. onCreate prepares data and views, then requests page 1 with a
 * cache path; every response or failure comes back through retractListener, which updates
 * pageInfo, entryList, the title, the footer and the error view. Scrolling near the end asks for
 * the next page, and a header pull (also triggered by validate) restarts from page 1 with
 * isOverdue set so old rows are replaced. The future field is shared by all request paths so that
 * only one page load is followed at a time, and destroy cancels it and releases the loader.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.os.Bundle;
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
import com.nd.android.pandareader.zone.personal.adapter.BookTopAdapter;
import com.nd.android.pandareader.zone.personal.adapter.BookTopAdapter.BookTopViewHolder;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData.Pagination;
import com.nd.netprotocol.NdBookTopData;
import com.nd.netprotocol.NdBookTopData.Entry;
import com.nd.netprotocol.NdPersonalData.Entry.Templet;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 书籍排行榜页面
 */
public class BookTopMetaDetail extends MetaDetail {


	/**
	 * Root view inflated in initView and handed out by getView.
	 */
	protected View panelMetaDetail;
	
	NdBookTopData ndBookTopData;
	/**
	 * The same list object is given to the adapter in initData, so clearing or appending here
	 * changes what the list shows once notifyDataSetChanged runs.
	 */
	ArrayList entryList;
	TextView tv_title;
	ListView lv_more;
	LinearLayout footer;
	BookTopAdapter adapter;
	

	/**
	 * The request in flight; onScroll refuses to load another page while it is not done, and
	 * onPulled clears it.
	 */
	Future future;
	/**
	 * Query type, set in onCreate to 1005 for the auto template and -1 otherwise; it goes into
	 * every URL and cache path.
	 */
	int qt = -1;
	/**
	 * True only between a header refresh request and its reply, telling onPulled to replace
	 * existing rows instead of merging; both callbacks reset it to false.
	 */
	boolean isOverdue;
	RefreshGroup refreshGroup;

	/**
	 * pageIndex is the page last requested, pageNum comes from the server; comparing them decides
	 * the footer and whether more pages are fetched.
	 */
	Pagination pageInfo;

	/**
	 * 初始化数据
	 */
	private void initData() {
		
		ndBookTopData = null;
		
		mDrawablePullover = new DrawableCache();
		pageInfo = new Pagination();
		pageInfo.pageIndex = 1;

		entryList = new ArrayList();
		// The adapter gets the drawable cache and the still empty entry list before any data
		// arrives.
		adapter = new BookTopAdapter(activity);
		adapter.setDrawablePullover(mDrawablePullover);
		adapter.setEntryList(entryList);

		isOverdue = false;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_2, null);
		
		refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		// The error view stays hidden until a request fails or returns nothing.
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);

		tv_title = (TextView) panelMetaDetail.findViewById(R.id.tv_title);

		lv_more = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
		lv_more.setSelector(activity.getResources().getDrawable(R.color.transparent));
		lv_more.setDivider(activity.getResources().getDrawable(R.color.transparent)); // 去除分隔线
		lv_more.setDividerHeight(0);
		lv_more.setFadingEdgeLength(0); // 去除系统默认阴影
		lv_more.setCacheColorHint(0);
		lv_more.setFastScrollEnabled(true); // ListView 启用快速滚动
		lv_more.setOnScrollListener(onScrollListener);
		lv_more.setOnItemClickListener(onItemClickListener);
		lv_more.setFooterDividersEnabled(true);
		// The list stays hidden until the first non-empty page arrives in onPulled.
		lv_more.setVisibility(View.GONE);

		// The footer is inflated but not attached here; onPulled shows or hides it depending on
		// the remaining pages.
		footer = (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);
	}

	/**
	 * 显示空界面
	 */
	final void showEmptyView() {

		// Only replaces the screen when there is nothing to show; rows already loaded stay
		// visible.
		if (null == entryList || entryList.isEmpty()) {

			if (null != tv_title) {
				tv_title.setVisibility(View.GONE);
			}

			if (null != lv_more) {
				lv_more.setVisibility(View.GONE);
			}

			if (null != refreshGroup) {
				refreshGroup.setErrorMessage(activity.getString(R.string.meta_booktop_none));
				refreshGroup.showErrorView();
			}
		}
	}

	/**
	 * 显示错误界面
	 */
	final void showErrorView() {

		// Rows already loaded are kept, but the network toast below is shown in every case.
		if (null == entryList || entryList.isEmpty()) {

			if (null != tv_title) {
				tv_title.setVisibility(View.GONE);
			}

			if (null != lv_more) {
				lv_more.setVisibility(View.GONE);
			}

			if (null != refreshGroup) {
				refreshGroup.resetErrorMessage();
				refreshGroup.showErrorView();
			}
		}

		ToastUtil.showToast(R.string.meta_network_error);
	}
	
	/**
	 * 头刷新监听器
	 */
	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {

		@Override
		public void onRefresh() {

			if (null != mMetaDetailPullover) {

				mMetaDetailPullover.cancel();

				// Cancelling the old future lets the page-1 request become the only one that
				// onScroll's future check sees.
				if (null != future && !future.isDone()) {
					future.cancel(true);
					future = null;
				}

				pageInfo = new Pagination();
				pageInfo.pageIndex = 1;

				isOverdue = true;
				ContentValues contentValues = getContentValues(pageInfo.pageIndex);

				String url = MetaDetailHelper.getUrl(qt, metaEntry, contentValues);

				String filePath = null;
				// pageIndex was just set to 1, so the cache path is always built here; later pages
				// from onScroll pass no path.
				if (pageInfo.pageIndex == 1) {
					filePath = NdDataLoader.buildCacheFilePath(RequestType.QT,  qt, null, contentValues);
				}

				future = mMetaDetailPullover.submitTask(RequestType.QT, qt, url, NdBookTopData.class, null, filePath,
						retractListener, true);
			}
		}

		@Override
		public void onScrollChanged(int dy) {
		}
	};

	/**
	 * 拉取监听器
	 */
	PullListener<NdBookTopData> retractListener = new PullListener<NdBookTopData>() {

		@Override
		public void onError(int queryType, int errorCode, RequestFlag flag) {

			hideWaitting();

			if (null != refreshGroup && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}

			showErrorView();

			// A failed next page is requested again on the following scroll.
			if (null != pageInfo && pageInfo.pageIndex > 1) {
				// For example, if page 3 fails after onScroll raised pageIndex from 2 to 3, it
				// drops back to 2 and the next scroll to the end asks for 3 again.
				pageInfo.pageIndex -= 1;
			}

			// Resetting this makes a later page response merge rather than clear the list.
			isOverdue = false;
		}

		@Override
		public void onPulled(int queryType, NdBookTopData ndBookTopData, RequestFlag flag) {

			hideWaitting();

			if (null != refreshGroup && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}

			// Treated as an error when no data came back, or when the query type is not 1005 and
			// the entry is missing or not a temp2 template.
			if (1005 != queryType && (null == metaEntry || metaEntry.templet != Templet.temp2)
					|| null == ndBookTopData) {
				showErrorView();
			} else {
				BookTopMetaDetail.this.ndBookTopData = ndBookTopData;
				// Only result state 10000 is handled as success; any other state shows the error
				// view.
				if (BookTopMetaDetail.this.ndBookTopData.resultState == 10000) {

					if (null == BookTopMetaDetail.this.ndBookTopData.entryList || BookTopMetaDetail.this.ndBookTopData.entryList.isEmpty()) {
						showEmptyView();
					} else {

						if (null != refreshGroup && refreshGroup.isErrorViewShow()) {
							refreshGroup.hideErrorView();
						}

						// Copies the server paging values so pageNum used below and in onScroll
						// reflects this response.
						pageInfo.setPageInfo(BookTopMetaDetail.this.ndBookTopData.pageInfo);

						if ((null != BookTopMetaDetail.this.ndBookTopData.pageInfo) && (null != tv_title)) {
							tv_title.setVisibility(View.VISIBLE);
							tv_title.setText(String.format(ApplicationInit.appContext.getString(R.string.usergrade_hero_title),
									BookTopMetaDetail.this.ndBookTopData.pageInfo.recordNum));
						}

						if (null != lv_more) {
							lv_more.setVisibility(View.VISIBLE);
						}

						if (null != entryList) {

							// A refresh replaces all rows; otherwise entries equal to ones already
							// listed are removed from the new page first, so with A, B, C shown
							// and a page of B, C, D only D is appended.
							if (isOverdue) {
								entryList.clear();
							} else {

								if (!entryList.isEmpty()) {

									// 去除已存在的条目
									ArrayList exist = new ArrayList();
									for (Entry entry : (ArrayList<NdBookTopData.Entry>) BookTopMetaDetail.this.ndBookTopData.entryList) {
										if (null != entry) {
											if (entryList.contains(entry)) {
												exist.add(entry);
											}
										}
									}

									BookTopMetaDetail.this.ndBookTopData.entryList.removeAll(exist);
								}
							}

							BookTopMetaDetail.this.entryList.addAll(BookTopMetaDetail.this.ndBookTopData.entryList);
						}

						if (null != pageInfo) {

							// For example, pageIndex 2 of pageNum 5 keeps the footer, while page 5
							// of 5 removes it.
							if (pageInfo.pageIndex < pageInfo.pageNum) {
								showFooterView(lv_more, footer);
							} else {
								hideFooterView(lv_more, footer);
							}
						}

						// After a refresh the adapter is attached again so the list rebinds to the
						// replaced rows.
						if (isOverdue) {
							if (null != lv_more) {
								if (null != adapter) {
									lv_more.setAdapter(adapter);
								}
							}
						}

						// On the first load the adapter is attached only once it actually holds
						// rows.
						if ((null != lv_more) && (null == lv_more.getAdapter()) && (null != adapter) && !adapter.isEmpty()) {
							lv_more.setAdapter(adapter);
						}

						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					showErrorView();
				}
			}

			isOverdue = false;
			// Clearing the future lets onScroll request the next page.
			future = null;
		}
	};

	/**
	 * 滚动监听器
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (null != adapter) {
				// The adapter is told the scroll state on every change.
				adapter.setScrollState(scrollState);
			}

			// 滚动停止后再加载图片
			if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {

				int first = view.getFirstVisiblePosition();
				// This holds the last visible position, not a count of rows.
				int count = view.getLastVisiblePosition();

				// The loop runs through the last visible position, so every visible row is refreshed.
				for (int i = first; i <= count; i++) {
					// getChildAt takes an index relative to the first visible row, hence the
					// subtraction.
					View v = view.getChildAt(i - first);
					if (null != v) {
						Object object = v.getTag();
						if (null != object && object instanceof BookTopViewHolder) {
							if (null != mDrawablePullover) {

								BookTopViewHolder bigPicViewHolder = (BookTopViewHolder) object;

								mDrawablePullover.display(null, bigPicViewHolder);

								if (null != bigPicViewHolder.entry) {
									// Each visible row's image is requested from its entry's
									// readerHeroUrl using its list position.
									mDrawablePullover
											.displayImage(view, i, bigPicViewHolder.pointlevel, bigPicViewHolder.entry.readerHeroUrl);
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// An empty list never triggers paging.
			if (totalItemCount <= 0) {
				return;
			}

			// 上一页请求未完成时不加载下一页
			if (null != future && !future.isDone()) {
				return;
			}

			if (null != pageInfo) {
				// No request once the last known page has been reached.
				if (pageInfo.pageIndex >= pageInfo.pageNum) {
					return;
				}
			} else {
				return;
			}

			// The total comes from getTotalCount with the footer, and the next page loads when the
			// visible end reaches it.
			if (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_more, footer)) {

				// Incremented before the request; onError lowers it again if the request fails.
				pageInfo.pageIndex += 1;

				ContentValues contentValues = getContentValues(pageInfo.pageIndex);

				String url = MetaDetailHelper.getUrl(qt, metaEntry, contentValues);

				// A null cache path means pages after the first are not written to a cache file.
				future = mMetaDetailPullover.submitTask(RequestType.QT, qt, url, NdBookTopData.class, null, null,
						retractListener, true);
			}
		}
	};

	/**
	 * 列表条目单击事件监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Rows without a BookTopViewHolder tag or without an entry are ignored.
			Object object = view.getTag();
			if ((null == object) || !(object instanceof BookTopViewHolder)) {
				return;
			}

			BookTopViewHolder viewHolder = (BookTopViewHolder) object;
			if (null == viewHolder || null == viewHolder.entry) {
				return;
			}
			// The entry's actionUrl is handed to metaAction to act on the tap.
			metaAction(activity, viewHolder.entry.actionUrl, true);
		}
	};

	/**
	 * 构建分页请求参数
	 */
	final ContentValues getContentValues(int pageIndex) {

		ContentValues contentValues = new ContentValues();

		// pi is the page number and ps the fixed page size of 20, so page 3 asks for rows 41 to
		// 60.
		contentValues.put("pi", pageIndex);
		contentValues.put("ps", 20);

		return contentValues;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		initView();

		// Must be set before the first request because the URL and cache path below depend on it.
		qt = (null != metaEntry && metaEntry.templet == Templet.auto) ? 1005 : -1;

		if (null != mMetaDetailPullover) {

			ContentValues contentValues = getContentValues(pageInfo.pageIndex);

			// Page 1 is the only page given a cache file path.
			String filePath = NdDataLoader.buildCacheFilePath(RequestType.QT,  qt, null, contentValues);
			String url = MetaDetailHelper.getUrl(qt, metaEntry, contentValues);

			future = mMetaDetailPullover.submitTask(RequestType.QT, qt, url, NdBookTopData.class, null, filePath,
					retractListener, false);

			// The waiting indicator is hidden again by either onPulled or onError.
			showWaitting();
		}

	}

	@Override
	public void destroy() {
		super.destroy();

		// Cancelling first keeps a late reply from reaching retractListener after teardown.
		if (null != future && !future.isDone()) {
			future.cancel(true);
			future = null;
		}

		if (null != mMetaDetailPullover) {
			mMetaDetailPullover.release();
			// Nulling the loader makes the null checks in onCreate and onRefresh skip any later
			// request.
			mMetaDetailPullover = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public Meta getMeta() {
		return Meta.book_top;
	}

	@Override
	public View getView() {
		return panelMetaDetail;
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
	public void validate(int type) {
		super.validate(type);
		// Starts a header refresh, which reloads page 1 through onHeaderViewRefreshListener,
		// unless one is already running.
		if ((null != refreshGroup) && !refreshGroup.isHeaderViewRefresh()) {
			refreshGroup.doHeaderViewRefresh();
		}
	}

}
