/*
 * Shows a paged list of message conversations loaded with request type 1013 through
 * mMetaDetailPullover, and keeps the list in step with local deletions and with edits made on the
 * detail screen. The initial load, a pull-down refresh and scrolling near the end all send their
 * responses to retractListener. A refresh restarts at page 1 with isOverdue set, so the list is
 * replaced. Next-page responses are appended after entries already listed or deleted locally are
 * dropped. entryList is shared with the adapter, pageInfo tracks paging, and future holds the
 * single request onScroll waits on. Long-click deletes a conversation, a click marks it read and
 * opens SmsDetailActivity, and the clear menu removes everything.
 */
package com.nd.android.pandareader.zone.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.pandareader.bookshelf.usergrade.SmsDetailActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.personal.adapter.MessageAdapter;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdResultData;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class MessageMetaDetail extends MetaDetail {
	/**
	 * Keys for intent extras passed to SmsDetailActivity. KEY_CODE_DETAIL is the request code that
	 * activityResult matches.
	 */
	public static final String KEY_CODE_DETAIL_BUNDLE = "detail";
	public static final String KEY_CODE_USER_ID = "user_id";
	public static final String KEY_CODE_NICKNAME = "nickname";
	public static final String KEY_CODE_AVATAR_URL = "avatar";
	public static final String KEY_CODE_ACCOUNT = "account";
	public static final int KEY_CODE_DETAIL = 15905;
	public static final String KEY_CODE_NEED_SHOW_ERROR_VIEW = "need_show_error_view";
	public static final String KEY_CODE_NEED_NOTIFY = "need_notify";
	private View panelMetaDetail;
	/**
	 * Current paging state. pageIndex starts at 1 and is compared with the server's pageNum to
	 * decide whether the footer shows and whether scrolling loads more.
	 */
	BaseNdData.Pagination pageInfo;
	RefreshGroup refreshGroup;
	ListView listView;
	/**
	 * True while a page-1 refresh is in flight. It tells retractListener to replace the list
	 * instead of appending, and it keeps onError from stepping pageIndex back. It is reset to
	 * false after every response.
	 */
	boolean isOverdue;
	LinearLayout footer;
	/**
	 * The same list object is handed to the adapter in initData. Changes made here show on screen
	 * once notifyDataSetChanged is called. The elements are NdMessageData.Entry.
	 */
	ArrayList entryList;
	MessageAdapter adapter;
	NdMessageData ndMessageData;
	MessageHelper mMessageHelper;
	/**
	 * The list request in flight, if any. onScroll starts a page load only when this is null or
	 * done, so at most one page load is started at a time.
	 */
	Future future;
	/**
	 * The row picked by the long-click menu. It is set on long click, read by the delete callback
	 * and cleared when the dialog is cancelled.
	 */
	MessageAdapter.MessageViewHolder holder;
	/**
	 * Becomes true once any row is clicked, and finish reports it back under "need_notify".
	 */
	boolean isBackNeedNotify;

	/**
	 * Query arguments for a list page: "pi" is the page index and "ps" is a page size of 20. The
	 * same values are passed to both the URL builder and the cache path builder.
	 */
	final ContentValues getContentValues(int pageIndex) {
		ContentValues tmpArgs = new ContentValues();
		tmpArgs.put("pi", pageIndex);
		tmpArgs.put("ps", 20);
		return tmpArgs;
	}

	/**
	 * onCreate calls this before initView. metaEntry.parent must already be set, because the
	 * adapter is built with its userId. The adapter is bound to entryList here, and that binding
	 * lasts for the screen's lifetime.
	 */
	private void initData() {
		ndMessageData = null;
		mDrawablePullover = new DrawableCache();
		mMessageHelper = new MessageHelper();
		pageInfo = new BaseNdData.Pagination();
		pageInfo.pageIndex = 1;
		entryList = new ArrayList();
		adapter = new MessageAdapter(activity, metaEntry.parent.userId);
		adapter.setDrawablePullover(mDrawablePullover);
		adapter.setEntryList(entryList);
		holder = null;
		isOverdue = false;
		isBackNeedNotify = false;
	}

	/**
	 * The list stays hidden until the first non-empty page arrives. The footer is only inflated
	 * here; showFooterView and hideFooterView decide later whether it appears.
	 */
	private void initView() {
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_2,
				null);
		refreshGroup = (RefreshGroup) panelMetaDetail
				.findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup
				.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
		panelMetaDetail.findViewById(R.id.tv_title).setVisibility(View.GONE);

		listView = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
		listView.setFastScrollEnabled(true);
		listView.setSelector(activity.getResources().getDrawable(
				R.color.transparent));
		listView.setDivider(activity.getResources().getDrawable(
				R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		listView.setFooterDividersEnabled(true);
		// This cast requires the list's parent in usergrade_type_2 to be a FrameLayout; any other
		// layout type throws ClassCastException.
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) listView
				.getLayoutParams();
		params.gravity = Gravity.TOP;
		params.topMargin = 0;
		listView.setLayoutParams(params);
		listView.setVisibility(View.GONE);
		footer = (LinearLayout) View.inflate(activity,
				R.layout.meta_footer, null);
	}

	/**
	 * Does nothing while entries exist. Otherwise it hides the list and shows the error view with
	 * the "no messages" text.
	 */
	final void showEmptyView() {
		if (entryList == null || entryList.isEmpty()) {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			if (refreshGroup != null) {
				refreshGroup.setErrorMessage(activity
						.getString(R.string.meta_message_none));
				refreshGroup.showErrorView();
			}
		}
	}

	/**
	 * The toast always appears, even when earlier entries stay visible. The full error view only
	 * replaces an empty list, and it calls resetErrorMessage where showEmptyView sets the
	 * empty-list text instead.
	 */
	final void showErrorView() {
		if (entryList == null || entryList.isEmpty()) {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			if (refreshGroup != null) {
				refreshGroup.resetErrorMessage();
				refreshGroup.showErrorView();
			}
		}
		ToastUtil.show(R.string.meta_network_error);
	}

	/**
	 * Pull-down refresh, also reached through validate. It always restarts at page 1 and sets
	 * isOverdue so that retractListener replaces entryList instead of appending to it.
	 */
	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {
		public void onScrollChanged(int direction) {
		}

		public void onRefresh() {
			// A pending next-page request is cancelled first, so its response cannot be appended
			// after the page-1 refresh has rebuilt the list.
			if (future != null && !future.isDone()) {
				future.cancel(true);
				future = null;
			}
			if (mMetaDetailPullover != null) {
				mMetaDetailPullover.reset();
			}
			pageInfo = new BaseNdData.Pagination();
			pageInfo.pageIndex = 1;
			isOverdue = true;
			ContentValues tmpArgs = getContentValues(pageInfo.pageIndex);
			String qt = MetaDetailHelper.getUrl(
					1013, metaEntry,
					tmpArgs);
			String ct = NdDataLoader.buildCacheFilePath(RequestType.QT,
					1013,
					null, tmpArgs);
			// The refresh passes the cache path ct, while next-page loads in onScroll pass null.
			future = mMetaDetailPullover.pull(RequestType.QT,
					1013, qt,
					NdMessageData.class, null, ct, retractListener, true);
		}
	};
	/**
	 * Shared callback for every 1013 list response: the initial load, refreshes and next pages.
	 * Each path hides the waiting indicator and finishes a header refresh if one is running.
	 */
	PullListener retractListener = new PullListener() {
		public void onError(int requestType, int errorCode, RequestFlag flag) {
			hideWaitting();
			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}
			showErrorView();
			// Undoes the increment made in onScroll for a failed next-page load only. For example,
			// if onScroll moved pageIndex from 2 to 3 and the request fails, it returns to 2 and
			// scrolling retries page 3.
			if (!isOverdue && pageInfo != null && pageInfo.pageIndex > 1) {
				pageInfo.pageIndex -= 1;
			}
			isOverdue = false;
		}

		public void onPulled(int requestType, NdMessageData data,
				RequestFlag flag) {
			hideWaitting();
			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}
			if (requestType == 1013 && data != null) {
				ndMessageData = data;
				LogUtils.debug("$$  " + ndMessageData);
				// Only resultState 10000 counts as success. Any other state shows the error path
				// and leaves entryList as it is.
				if (ndMessageData.resultState != 10000)
					showErrorView();
				else if (ndMessageData.entryList != null
						&& !ndMessageData.entryList.isEmpty()) {
					if (refreshGroup != null && refreshGroup.isErrorViewShow()) {
						refreshGroup.hideErrorView();
					}
					if (listView != null) {
						listView.setVisibility(View.VISIBLE);
					}
					// The server's pagination overwrites the local counters, including the
					// pageIndex that onScroll advanced.
					pageInfo.setPageInfo(ndMessageData.pageInfo);
					if (entryList != null) {
						if (isOverdue) {
							entryList.clear();
						}

						// drop entries that were deleted locally
						if (mMessageHelper != null) {
							ArrayList deleteEntrys = mMessageHelper
									.getDeleteMessageEntrys();
							if (deleteEntrys != null && !deleteEntrys.isEmpty()) {
								ArrayList removeList = new ArrayList();
								NdMessageData.Entry entry = null;
								for (Object obj : ndMessageData.entryList) {
									entry = (NdMessageData.Entry) obj;
									if (entry == null) {
										continue;
									}
									if (deleteEntrys.contains(entry)) {
										removeList.add(entry);
									}
								}
								ndMessageData.entryList.removeAll(removeList);
							}
						}

						// skip entries that are already listed
						if (!entryList.isEmpty()) {
							ArrayList removeList = new ArrayList();
							NdMessageData.Entry entry = null;
							for (Object obj : ndMessageData.entryList) {
								entry = (NdMessageData.Entry) obj;
								if (entry != null && entryList.contains(entry)) {
									removeList.add(entry);
								}
							}
							ndMessageData.entryList.removeAll(removeList);
						}

						entryList.addAll(ndMessageData.entryList);
					}

					// For example, with pageIndex 1 and pageNum 3 the footer shows and scrolling
					// can load more. At pageIndex 3 it is hidden.
					if (pageInfo != null) {
						if (pageInfo.pageIndex < pageInfo.pageNum) {
							showFooterView(listView, footer);
						} else {
							hideFooterView(listView, footer);
						}
					}

					// A refresh always sets the adapter again. The check that follows attaches it
					// on the first non-empty load when the list has none yet.
					if (isOverdue && listView != null && adapter != null) {
						listView.setAdapter(adapter);
					}
					if (listView != null && listView.getAdapter() == null
							&& adapter != null && !adapter.isEmpty()) {
						listView.setAdapter(adapter);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Filtering can leave entryList empty even though the server returned entries,
					// so the empty state is checked here too.
					showEmptyView();
				} else {
					// A successful response with no entries clears the list only on a refresh. An
					// empty next page keeps the entries already shown.
					if (isOverdue) {
						if (entryList != null) {
							entryList.clear();
						}
					}
					hideFooterView(listView, footer);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					isOverdue = false;
					showEmptyView();
				}

			} else {
				showErrorView();
			}

			isOverdue = false;
			// Clearing future lets onScroll start the next page load.
			future = null;
		}

		public void onPulled(int requestType, Object data, RequestFlag flag) {
			// Bridges the untyped callback. A payload that is not an NdMessageData throws
			// ClassCastException.
			onPulled(requestType, (NdMessageData) data, flag);
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// The adapter always learns the scroll state. Images are only requested once scrolling
		// stops, once for each visible row whose tag is a ViewHolder.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter != null) {
				adapter.setScrollState(scrollState);
			}

			if ((scrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE)
					|| (view.getChildCount() <= 0)
					|| (mDrawablePullover == null))
				return;
			int start = view.getFirstVisiblePosition();
			int end = view.getLastVisiblePosition();
			for (int i = start; i <= end; i++) {

				// Child views are indexed from the first visible row, so adapter position i maps
				// to child i - start.
				View childView = view.getChildAt(i - start);
				if (childView == null) {
					continue;
				}
				Object holder = childView.getTag();

				if (holder == null || !(holder instanceof ViewHolder)) {
					continue;
				}

				mDrawablePullover.display(null, (ViewHolder) holder);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A next page loads only when no request is pending, more pages remain, and the last
			// visible item reaches the count from getTotalCount, which is given the footer. For
			// example, with pageNum 2 and pageIndex 1, reaching the end requests page 2.
			if ((totalItemCount > 0 && (future == null || future.isDone()))
					&& pageInfo != null
					&& (pageInfo.pageIndex < pageInfo.pageNum)
					&& (firstVisibleItem + visibleItemCount) >= getTotalCount(
							totalItemCount, listView, footer)) {
				// pageIndex is advanced before the request is sent. retractListener then
				// overwrites it from the server's pagination, or steps it back on error.
				pageInfo.pageIndex += 1;
				ContentValues tmpArgs = getContentValues(pageInfo.pageIndex);
				String qt = MetaDetailHelper.getUrl(
						1013, metaEntry,
						tmpArgs);
				// Next-page loads pass no cache path, so only page-1 loads carry one.
				future = mMetaDetailPullover.pull(
						RequestType.QT, 1013, qt,
						NdMessageData.class, null, null, retractListener, true);
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		// Returns false, so no menu opens, when there is no row entry to act on. Otherwise it
		// shows a menu whose first item deletes the conversation on the server, using the entry's
		// sendId and recId.
		public boolean onItemLongClick(AdapterView parent, final View view,
				int id, long position) {
			Object obj = view.getTag();
			if (obj != null && (obj instanceof MessageAdapter.MessageViewHolder)) {
				holder = (MessageAdapter.MessageViewHolder) obj;
			}

			if (holder == null || holder.entry == null) {
				return false;
			}

			DialogBuilder builder = new DialogBuilder(activity);
			builder.setTitle(R.string.button_menu);
			builder.setItems(R.array.sms_detail_menu, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						if (activity != null && metaEntry != null
								&& holder != null && holder.entry != null) {
							if (mMetaDetailPullover != null) {
								MetaDetailHelper.removeMessage(
										mMetaDetailPullover, holder.entry.sendId,
										holder.entry.recId,
										new PullListener() {

											public void onError(int requestType,
													int errorCode,
													RequestFlag flag) {
												ToastUtil.showError(R.string.network_error);
											}

											public void onPulled(int requestType,
													NdResultData data,
													RequestFlag flag) {
												// The local removal happens only when request type
												// 3002 succeeds and the entry was actually still in
												// entryList.
												if (requestType == 3002
														&& data != null
														&& data.resultState == 10000
														&& data.result
														&& holder != null
														&& holder.entry != null
														&& entryList != null
														&& entryList
																.remove(holder.entry)) {

													if (mMessageHelper != null) {
														// Recording the entry with flag 2 lets
														// retractListener drop it from later page loads
														// until cleanMessageDelete purges old records in
														// onCreate.
														holder.entry.flag = 2;
														mMessageHelper.addMessage(holder.entry);
													}

													if (adapter != null) {
														adapter.notifyDataSetChanged();
													}
													showEmptyView();
												}
											}

											public void onPulled(int requestType,
													Object data,
													RequestFlag flag) {
												onPulled(requestType, (NdResultData) data, flag);
											}

										});
							}
						}
						break;
					}

				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				// Cancelling forgets the selected row.
				public void onClick(DialogInterface dialog, int which) {
					holder = null;
				}
			});

			builder.show();

			// Returning true consumes the event, since the menu dialog has been shown.
			return true;
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Marks the conversation read locally: it zeroes noReadCount, sets flag 4, hides the badge
		// and records the entry in mMessageHelper. It then opens SmsDetailActivity with request
		// code KEY_CODE_DETAIL, and the result comes back in activityResult.
		public void onItemClick(AdapterView parent, View view, int id,
				long position) {
			isBackNeedNotify = true;
			Object obj = view.getTag();
			if (obj != null && (obj instanceof MessageAdapter.MessageViewHolder)) {
				final MessageAdapter.MessageViewHolder holder = (MessageAdapter.MessageViewHolder) obj;
				if (holder != null && holder.entry != null) {
					int noReadCount = holder.entry.noReadCount;
					holder.entry.noReadCount = 0;
					holder.entry.flag = 4;
					holder.num.setVisibility(View.GONE);
					if (mMessageHelper != null) {
						mMessageHelper.addMessage(holder.entry);
					}
					// The server is only told to update the read state when the entry had unread
					// messages. On success, with request type 2004 and result true, page 1 is
					// fetched again into a separate listener.
					if (noReadCount > 0) {
						MetaDetailHelper.updateMessageState(
								mMetaDetailPullover, holder.entry.sendId,
								holder.entry.recId, new PullListener() {

									public void onError(int requestType,
											int errorCode, RequestFlag flag) {
										LogUtils.debug("<!-- $$ Update message state -->");
										LogUtils.debug("<!-- $$ Update message fail -->");
									}

									public void onPulled(int requestType,
											NdResultData data, RequestFlag flag) {
										LogUtils.debug("<!-- $$ Update message state -->");
										if (requestType == 2004 && data != null) {
											LogUtils.debug("$$  " + data);
											if (data.result) {
												LogUtils.debug("<!-- $$ Update message success -->");
												if (mMetaDetailPullover != null) {
													ContentValues tmpArgs = getContentValues(1);
													String qt = MetaDetailHelper.getUrl(
															1013, metaEntry,
															tmpArgs);
													String ct = NdDataLoader.buildCacheFilePath(RequestType.QT,
															1013,
															null, tmpArgs);
													// This assigns the shared future, so onScroll also
													// waits for this background fetch before loading
													// another page.
													future = mMetaDetailPullover.pull(RequestType.QT,
															1013, qt,
															NdMessageData.class, null, ct, new PullListener() {

																public void onError(int requestType,
																		int errorCode, RequestFlag flag) {
																}

																public void onPulled(int requestType,
																		NdMessageData data, RequestFlag flag) {
																	// A successful page-1 fetch only removes the
																	// helper's record for the clicked entry. entryList
																	// and the adapter are left unchanged.
																	if (requestType == 1013
																			&& data != null
																			&& (data instanceof NdMessageData)
																			&& data.resultState == 10000
																			&& mMessageHelper != null) {
																		mMessageHelper.deleteMessage(holder.entry);
																	}
																}

																public void onPulled(int requestType,
																		Object data, RequestFlag flag) {
																	onPulled(requestType, (NdMessageData) data, flag);
																}

															}, true);
												}
											}
										}
									}

									public void onPulled(int requestType,
											Object data, RequestFlag flag) {
										onPulled(requestType, (NdResultData) data, flag);
									}

								});
					}

					Intent intent = new Intent(activity,
							SmsDetailActivity.class);
					intent.putExtra(KEY_CODE_USER_ID, metaEntry.parent.userId);
					intent.putExtra(KEY_CODE_NICKNAME,
							metaEntry.parent.nickName);
					intent.putExtra(KEY_CODE_AVATAR_URL,
							metaEntry.parent.userHeadImgUrl);
					// The whole entry is passed as a serializable extra under
					// KEY_CODE_DETAIL_BUNDLE.
					intent.putExtra(KEY_CODE_DETAIL_BUNDLE, holder.entry);
					activity.startActivityForResult(intent, KEY_CODE_DETAIL);
				}
			}
		}
	};

	/**
	 * With RESULT_OK, "isEmpty" set to true removes "removeEntry" from the list. Otherwise the
	 * conversation's time and content are copied from "lastSendEntry". The adapter is notified for
	 * every result with this request code, including cancelled ones.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case KEY_CODE_DETAIL:
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK, data must be non-null, or this line throws NullPointerException.
				boolean isEmpty = data.getBooleanExtra("isEmpty", false);
				if (isEmpty) {
					NdMessageData.Entry entry = (NdMessageData.Entry) data
							.getSerializableExtra("removeEntry");
					if (entry != null && entryList != null
							&& entryList.contains(entry)) {
						entryList.remove(entry);
					}
				} else {
					NdMessageData.Entry lastEntry = (NdMessageData.Entry) data
							.getSerializableExtra("lastSendEntry");
					if (lastEntry != null && entryList != null) {
						// update the conversation with the same pair of users
						for (Object obj : entryList) {
							NdMessageData.Entry entry = (NdMessageData.Entry) obj;
							// A match is the same pair of users in either direction. For example,
							// an entry sent by A to B matches a lastEntry sent by B to A. Only the
							// first match is updated.
							if ((entry.recId.equals(lastEntry.recId) && entry.sendId
									.equals(lastEntry.sendId))
									|| (entry.sendId.equals(lastEntry.recId) && entry.recId
											.equals(lastEntry.sendId))) {
								entry.sendTime = lastEntry.sendTime;
								entry.shortSendTime = lastEntry.shortSendTime;
								entry.content = lastEntry.content;
								break;
							}
						}
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server to remove every conversation. On success (request type 3003, resultState
	 * 10000 and result true), each entry that passes checkMsgId is recorded with flag 2 and
	 * removed from the list. Entries that fail the check stay. The waiting indicator is hidden on
	 * every outcome.
	 */
	public void cleanMessage() {
		showWaitting();
		MetaDetailHelper.removeAllMessage(mMetaDetailPullover,
				new PullListener() {

					public void onError(int requestType, int errorCode, RequestFlag flag) {
						ToastUtil.showError(R.string.network_error);
						hideWaitting();
					}

					public void onPulled(int requestType, NdResultData data,
							RequestFlag flag) {
						if (requestType == 3003
								&& data != null
								&& data.resultState == 10000
								&& data.result) {
							// The footer is hidden, so scrolling to the end of the cleared list
							// shows no footer.
							hideFooterView(listView, footer);
							ArrayList removeList = new ArrayList();
							if (entryList != null && !entryList.isEmpty()) {
								NdMessageData.Entry entry = null;
								for (Object obj : entryList) {
									entry = (NdMessageData.Entry) obj;
									if (entry == null
											|| !MetaDetailHelper.checkMsgId(
													entry.sendId, entry.recId)) {
										continue;
									}
									if (mMessageHelper != null) {
										entry.flag = 2;
										mMessageHelper.addMessage(entry);
										removeList.add(entry);
									}
								}
								if (!removeList.isEmpty()) {
									entryList.removeAll(removeList);
								}
							}

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						hideWaitting();

					}

					public void onPulled(int requestType, Object data,
							RequestFlag flag) {
						onPulled(requestType, (NdResultData) data, flag);
					}
				});
	}

	/**
	 * Menu item id for the clear action.
	 */
	private static final int MENU_CLEAR = 1000;

	public boolean createOptionsMenu(Menu menu) {
		menu.add(0, MENU_CLEAR, 0, R.string.common_button_clear).setIcon(
				R.drawable.history_clear_selector);
		return true;
	}

	/**
	 * The clear item is enabled only while the list has entries. When the item is absent, the base
	 * class handles the menu.
	 */
	public boolean prepareOptionsMenu(Menu menu) {
		MenuItem clearItem = menu.findItem(MENU_CLEAR);
		if (clearItem != null) {
			clearItem.setEnabled(entryList != null && !entryList.isEmpty());
		} else {
			return super.prepareOptionsMenu(menu);
		}
		return true;
	}

	/**
	 * Only the clear item is handled here; every other item falls through to the base class.
	 */
	public boolean optionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MENU_CLEAR:
			cleanMessage();
			result = true;
			break;
		}
		return result || super.optionsItemSelected(item);
	}

	/**
	 * The order matters: initData creates pageInfo and the adapter, initView builds the list, and
	 * then page 1 is requested. The waiting indicator shown here is hidden by retractListener.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		if (mMetaDetailPullover != null) {
			// drop locally deleted entries older than twelve hours
			if (mMessageHelper != null) {
				mMessageHelper.cleanDeleteMessage(System.currentTimeMillis()
						- 43200000L);
			}
			// pageIndex is 1 here, as set by initData.
			ContentValues tmpArgs = getContentValues(pageInfo.pageIndex);
			String ct = NdDataLoader.buildCacheFilePath(RequestType.QT,
					1013,
					null, tmpArgs);
			String qt = MetaDetailHelper.getUrl(
					1013, metaEntry,
					tmpArgs);
			future = mMetaDetailPullover.pull(RequestType.QT,
					1013, qt,
					NdMessageData.class, null, ct, retractListener, true);
			showWaitting();
		}
	}

	public View getView() {
		return panelMetaDetail;
	}

	public MetaDetail.Meta getMeta() {
		return MetaDetail.Meta.message;
	}

	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}

	public void remuse() {
		super.remuse();
	}

	public void pause() {
		super.pause();
	}

	/**
	 * Cancels any pending request and releases the puller, so no callback touches the views after
	 * teardown.
	 */
	public void destroy() {
		super.destroy();
		if (future != null && !future.isDone()) {
			future.cancel(true);
		}
		if (mMetaDetailPullover != null) {
			mMetaDetailPullover.release();
		}
	}

	/**
	 * Releases the helper's cached delete and send lists, then returns the meta type and the click
	 * flag as RESULT_OK before the base finish. "need_notify" is the same string as
	 * KEY_CODE_NEED_NOTIFY.
	 */
	public void finish() {
		if (mMessageHelper != null) {
			mMessageHelper.releaseDeleteMessageEntrys();
			mMessageHelper.releaseSendMessageEntrys();
		}
		if (activity != null) {
			Intent intent = new Intent();
			intent.putExtra("meta", getMeta());
			intent.putExtra("need_notify", isBackNeedNotify);
			activity.setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}

	/**
	 * Starts a header refresh, which runs onRefresh, unless one is already running.
	 */
	public void validate(int validateType) {
		super.validate(validateType);
		if (refreshGroup != null && !refreshGroup.isHeaderViewRefresh()) {
			refreshGroup.doHeaderViewRefresh();
		}
	}

	public void skinChanged() {
		super.skinChanged();
	}
}
