/*
 * Shows one paged list for a templ2 meta entry. onCreate builds the adapter and views, then
 * submits the page-1 request through mMetaDetailPullover with retractListener as the callback.
 * retractListener merges each parsed page into entryList, which the adapter shares, skipping
 * entries already present, and updates the title, footer and bottom button or shows an empty or
 * error state. Pull-down refresh restarts at page 1 and sets isOverdue so the next result replaces
 * the list; scrolling near the end requests the next page when no request is pending. future
 * tracks the pending request so refresh and destroy can cancel it.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.zone.personal.adapter.Templ2Adapter;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdPersonalData;
import com.nd.netprotocol.NdTempl2Data;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 模型02
 */
public class Templ2MetaDetail extends MetaDetail {

	/** 刷新容侍者 */
	RefreshGroup refreshGroup;

	/** 最外侧容侍者 */
	protected View panelMetaDetail;

	/** 当前列表数据Json解析 */
	NdTempl2Data ndTempl2Data;
	/** 页面信息 */
	BaseNdData.Pagination pageInfo;
	/** 是否已经过期 */
	boolean isOverdue;
	/** 当前请求 */
	Future future;
	/** 标题，用于显示获取的总数 */
	TextView txtTitle;
	/** 列表容侍者 */
	ListView listView;
	/** Footer */
	LinearLayout footer;
	/** 数据结构：列表明细 */
	ArrayList entryList;
	/** 适配器 */
	Templ2Adapter adapter;
	/** 底部操作按钮 */
	Button btnAction;

	@Override
	public MetaDetail.Meta getMeta() {
		return MetaDetail.Meta.templ2;
	}

	@Override
	public View getView() {
		return panelMetaDetail;
	}

	/**
	 * entryList is handed to the adapter by reference, so later additions to entryList appear once
	 * notifyDataSetChanged runs.
	 */
	private void initData() {
		ndTempl2Data = null;
		// 页码默认为1
		pageInfo = new BaseNdData.Pagination();
		pageInfo.pageIndex = 1;

		entryList = new ArrayList();
		adapter = new Templ2Adapter(activity);
		adapter.setDrawablePullover(mDrawablePullover);
		adapter.setEntryList(entryList);

		isOverdue = false;
	}

	private void initView() {
		// 载入Layout
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_templ2,
				null);
		// 刷新容侍者
		refreshGroup = (RefreshGroup) panelMetaDetail
				.findViewById(R.id.refreshGroup);
		// 设置刷新模式
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
		// 描述
		txtTitle = (TextView) panelMetaDetail.findViewById(R.id.tv_title);
		// 查找View
		listView = (ListView) panelMetaDetail.findViewById(R.id.list_view);
		// 初始化样式
		listView.setSelector(activity.getResources().getDrawable(
				R.color.transparent));
		// A transparent divider with height 0 leaves rows without visible separators.
		listView.setDivider(activity.getResources().getDrawable(
				R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		/** List Footer */
		listView.setFooterDividersEnabled(true);
		// The footer is only inflated here; showFooterView and hideFooterView attach or detach it
		// after each page arrives.
		footer = (LinearLayout) View.inflate(activity, R.layout.meta_footer,
				null);
		// 底部逻辑按钮
		btnAction = (Button) panelMetaDetail.findViewById(R.id.btn_bottom);
		btnAction.setOnClickListener(clickListener);
		// Stays hidden until a response carries both btnTitle and btnUrl.
		btnAction.setVisibility(View.GONE);
	}

	/**
	 * Puts the page index under "pi" and the fixed 20 under "ps"; for example, index 3 gives pi=3,
	 * ps=20. The same values build both the request URL and the cache path.
	 */
	final ContentValues getContentValues(int index) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("pi", index);
		contentValues.put("ps", 20);
		return contentValues;
	}

	/**
	 * 无数据时显示
	 */
	final void showEmptyView() {
		// Acts only when nothing is loaded yet, so an empty later page leaves the shown rows in
		// place.
		if (entryList == null || entryList.isEmpty()) {
			if (txtTitle != null) {
				txtTitle.setVisibility(View.GONE);
			}
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			if (refreshGroup != null) {
				refreshGroup.setErrorMessage(activity
						.getString(R.string.meta_booktop_none));
				refreshGroup.showErrorView();
			}
		}
	}

	/**
	 * 请求或解析发生异常时显示
	 */
	final void showErrorView() {
		if (entryList == null || entryList.isEmpty()) {
			if (txtTitle != null) {
				txtTitle.setVisibility(View.GONE);
			}
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			if (refreshGroup != null) {
				refreshGroup.resetErrorMessage();
				refreshGroup.showErrorView();
			}
		}
		// The toast appears on every error, even when the existing rows stay visible.
		ToastUtil.showToast(R.string.meta_network_error);
	}

	/** 刷新响应事件 */
	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// 在列表拉动需要把正在进行的请求取消掉
			if (future != null && !future.isDone()) {
				// Cancelling leaves the page-1 request submitted below as the only pending one.
				future.cancel(true);
				future = null;
			}

			if (mMetaDetailPullover != null) {
				mMetaDetailPullover.cancel();
			}
			// 页码默认为1
			pageInfo = new BaseNdData.Pagination();
			pageInfo.pageIndex = 1;
			// Makes the next onPulled clear entryList and rebind the adapter instead of appending.
			isOverdue = true;
			ContentValues contentValues = getContentValues(pageInfo.pageIndex);
			// 构建请求 API URL
			String url = MetaDetailHelper.getUrl(-1, metaEntry, contentValues);
			// Page 1 of a refresh is given a cache file path built from the same values as its
			// URL.
			final String cacheFileName = NdDataLoader.buildCacheFilePath(
					RequestType.QT, -1, null, contentValues);
			future = mMetaDetailPullover.submitTask(RequestType.QT, -1, url,
					NdTempl2Data.class, null, cacheFileName, retractListener,
					true);
		}

		@Override
		public void onScrollChanged(int scrollY) {

		}
	};

	/** 监听：单击响应事件 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view != null) {
				switch (view.getId()) {
				case R.id.btn_bottom:
					// ndTempl2Data holds the last parsed response, so the button follows its
					// btnUrl.
					if (ndTempl2Data != null) {
						MetaDetail.metaAction(activity,
								ndTempl2Data.btnUrl, true);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 后台请求及数据解析响应事件
	 */
	PullListener retractListener = new PullListener() {

		/** 失败返回 */
		@Override
		public void onError(int type, int errorCode, RequestFlag requestFlag) {
			// Errors still end the pull-to-refresh animation and clear isOverdue, so a later page
			// appends normally.
			hideWaitting();
			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}
			// A failed next page is requested again on the following scroll.
			if (pageInfo != null && pageInfo.pageIndex > 1) {
				pageInfo.pageIndex--;
			}
			showErrorView();
			isOverdue = false;
		}

		public void onPulled(int type, NdTempl2Data data, RequestFlag requestFlag) {
			hideWaitting();
			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}
			// A response is used only when the current entry's templet is temp2; otherwise the
			// error view is shown.
			if (metaEntry == null
					|| metaEntry.templet != NdPersonalData.Entry.Templet.temp2) {
				showErrorView();
			} else {
				if (data == null) {
					showErrorView();
				} else {
					ndTempl2Data = data;
					LogUtils.debug("$$  " + ndTempl2Data);
					// Any resultState other than 10000 goes to showErrorView.
					if (ndTempl2Data.resultState == 10000) {
						if (panelMetaDetail != null) {
							panelMetaDetail.setVisibility(View.VISIBLE);
						}
						// 成功返回
						if (ndTempl2Data.entryList != null
								&& !ndTempl2Data.entryList.isEmpty()) {
							if (refreshGroup != null
									&& refreshGroup.isErrorViewShow()) {
								refreshGroup.hideErrorView();
							}

							if (listView != null) {
								listView.setVisibility(View.VISIBLE);
							}

							// Updates pageInfo from the response; the footer choice below and the
							// scroll paging read pageIndex and pageNum from it.
							pageInfo.setPageInfo(ndTempl2Data.pageInfo);

							// 显示大标题
							if (ndTempl2Data.pageInfo != null && txtTitle != null) {
								txtTitle.setVisibility(View.VISIBLE);
								// The title is filled with the response's recordNum through a
								// format string.
								txtTitle.setText(String.format(
										ApplicationInit.appContext.getString(R.string.usergrade_hero_title),
										ndTempl2Data.pageInfo.recordNum));
							}

							if (entryList != null) {
								if (isOverdue) {
									entryList.clear();
								}

								// Duplicates are dropped by List.contains, that is by
								// Entry.equals: with A,B loaded and a page of B,C, B is removed
								// and only C is appended, giving A,B,C.
								if (!entryList.isEmpty()) {
									ArrayList<NdTempl2Data.Entry> markList = new ArrayList<NdTempl2Data.Entry>();
									for (NdTempl2Data.Entry entry : (ArrayList<NdTempl2Data.Entry>) ndTempl2Data.entryList) {
										if (entry != null) {
											if (entryList.contains(entry)) {
												markList.add(entry);
											}
										}
									}
									ndTempl2Data.entryList
											.removeAll(markList);
								}
								entryList.addAll(ndTempl2Data.entryList);
							}

							if (pageInfo != null) {
								// For example, pageIndex 2 of pageNum 5 keeps the footer;
								// pageIndex 5 of 5 removes it.
								if (pageInfo.pageIndex < pageInfo.pageNum) {
									showFooterView(listView, footer);
								} else {
									hideFooterView(listView, footer);
								}
							}
							// On refresh the adapter is set again, which rebinds the list.
							if (isOverdue && listView != null
									&& adapter != null) {
								listView.setAdapter(adapter);
							}

							// With no title the list is moved to the top with zero margin; the
							// cast expects a FrameLayout parent.
							if (txtTitle.getVisibility() == View.GONE) {
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView
										.getLayoutParams();
								layoutParams.gravity = Gravity.TOP;
								layoutParams.topMargin = 0;
								listView.setLayoutParams(layoutParams);
							}

							// On a first load the adapter is bound only once it holds rows.
							if (listView != null
									&& listView.getAdapter() == null
									&& adapter != null && !adapter.isEmpty()) {
								listView.setAdapter(adapter);
							}

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							// 无数据的情况
							showEmptyView();
						}
					} else {
						showErrorView();
					}
				}
			}
			// Cleared after every response, so only the one following a refresh or an expired
			// cache replaces the list.
			isOverdue = false;
			future = null;
			
			// 底部按钮逻辑
			if (ndTempl2Data != null && btnAction != null
					&& !TextUtils.isEmpty(ndTempl2Data.btnTitle)
					&& !TextUtils.isEmpty(ndTempl2Data.btnUrl)) {
				btnAction.setText(ndTempl2Data.btnTitle);
				btnAction.setVisibility(View.VISIBLE);
			} else {
				btnAction.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPulled(int type, Object data, RequestFlag requestFlag) {
			// The untyped callback casts the data and delegates to the typed overload.
			onPulled(type, (NdTempl2Data) data, requestFlag);
		}

	};

	/**
	 * 监听：列表滚动响应事件
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter != null) {
				adapter.setScrollState(scrollState);
			}

			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 滚动停止时加载可见项的图片
				if (mDrawablePullover != null) {
					int firstPosition = view.getFirstVisiblePosition();
					int lastPosition = view.getLastVisiblePosition();
					for (int i = firstPosition; i <= lastPosition; i++) {
						View childView = view.getChildAt(i - firstPosition);
						if (childView == null) {
							continue;
						}

						final Object tag = childView.getTag();
						if (tag == null
								|| !(tag instanceof Templ2Adapter.Templ2ViewHolder)) {
							continue;
						}

						Templ2Adapter.Templ2ViewHolder listViewHolder = (Templ2Adapter.Templ2ViewHolder) tag;
						mDrawablePullover.display(null, listViewHolder);

						// Rows whose holder has no entry are skipped before image loading.
						if (listViewHolder.entry == null) {
							continue;
						}
						mDrawablePullover.displayImage(view, i,
								listViewHolder.imageView,
								listViewHolder.entry.imageUrl);
					}
				}

				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (totalItemCount > 0) {
				// 自动到底部自动翻页
				// 无请求，或请求已完成
				if ((future == null || future.isDone())
						// 页码有效
						&& pageInfo != null
						// 不是最后一页
						&& pageInfo.pageIndex < pageInfo.pageNum) {
					// 要达的总数
					if (firstVisibleItem + visibleItemCount >= getTotalCount(
							totalItemCount, listView, footer)) {
						// pageIndex is raised before the request; this request passes no cache
						// file, unlike page 1.
						ContentValues contentValues = getContentValues(++pageInfo.pageIndex);
						// 构建请求 API URL
						final String url = MetaDetailHelper.getUrl(-1, metaEntry,
								contentValues);
						future = mMetaDetailPullover.submitTask(
								RequestType.QT, -1, url, NdTempl2Data.class,
								null, null, retractListener, true);
					}
				}
			}
		}
	};

	/**
	 * initData must run before initView and the request, since both use pageInfo and the adapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();

		// 请求
		if (mMetaDetailPullover != null) {
			final ContentValues contentValues = getContentValues(pageInfo.pageIndex);
			final String cacheFileName = mMetaDetailPullover
					.buildCacheFilePath(RequestType.QT, -1, null,
							contentValues);
			// When the cached page 1 is expired, isOverdue makes its result replace the list.
			isOverdue = mMetaDetailPullover.isExpired(cacheFileName);
			final String url = MetaDetailHelper.getUrl(-1, metaEntry,
					contentValues);
			future = mMetaDetailPullover.submitTask(RequestType.QT, -1, url,
					NdTempl2Data.class, null, cacheFileName, retractListener,
					false);
			// The wait indicator is hidden in either callback of retractListener.
			showWaitting();
		}
	}

	/** 恢复 */
	public void remuse() {
		super.remuse();
	}

	/** 暂停 */
	public void pause() {
		super.pause();
	}

	/** 销毁 */
	@Override
	public void destroy() {
		super.destroy();

		// Cancels the pending request and releases the loader, nulling both so later calls skip
		// them.
		if (future != null && !future.isDone()) {
			future.cancel(true);
			future = null;
		}

		if (mMetaDetailPullover != null) {
			mMetaDetailPullover.release();
			mMetaDetailPullover = null;
		}
	}

	public void validate(int top) {
		super.validate(top);
	}

	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}

	public void skinChanged() {
		super.skinChanged();
	}

	public void finish() {
		super.finish();
	}

	/**
	 * 列表单击响应事件，跳转
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Navigation reads the entry from the row's view holder, not from the position, and
			// needs a non-empty actionUrl.
			final Object tag = view.getTag();
			if (tag == null
					|| !(tag instanceof Templ2Adapter.Templ2ViewHolder)) {
				return;
			}
			Templ2Adapter.Templ2ViewHolder templ2ViewHolder = (Templ2Adapter.Templ2ViewHolder) tag;
			if (templ2ViewHolder != null
					&& templ2ViewHolder.entry != null
					&& !TextUtils.isEmpty(templ2ViewHolder.entry.actionUrl)) {
				LogUtils.debug("$$  " + templ2ViewHolder.entry.actionUrl);
				MetaDetail.metaAction(activity,
						templ2ViewHolder.entry.actionUrl, true);
			}
		}
	};

}
