/*
 * Reloads the chat from its first page when the list is pulled to refresh. It cancels any running
 * load task and the request client's work, and resets pagination to page 1. It then submits a rule
 * 1014 request with its cache file path, reporting to the activity's requestCallback.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.ContentValues;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader.zone.personal.RefreshGroup;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;

/**
 * 刷新事件监听器
 */
final class SmsRefreshListener implements RefreshGroup.OnRefreshListener {

	final SmsDetailActivity activity;

	SmsRefreshListener(SmsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		// Cancelling first keeps an earlier load from running alongside the new first-page
		// request.
		if (this.activity.loadTask != null && !this.activity.loadTask.isDone()) {
			this.activity.loadTask.cancel(true);
			this.activity.loadTask = null;
		}
		if (this.activity.requestClient != null) {
			this.activity.requestClient.cancel();
		}
		this.activity.pagination = new BaseNdData.Pagination();
		this.activity.pagination.pageIndex = 1;
		this.activity.loaded = true;

		String url = null;
		int ruleId = 1014; //获取聊天内容
		// The same params build both the URL and the cache path, so the cached and fetched data
		// for page 1 stay paired.
		ContentValues params = this.activity.buildParams(this.activity.pagination.pageIndex);
		url = MetaDetailHelper.getUrl(ruleId, null, params);
		String cacheFile = NdDataLoader.buildCacheFilePath(com.nd.android.pandareader.common.cache.RequestType.QT, ruleId, null, params);
		this.activity.loadTask = this.activity.requestClient.submitTask(com.nd.android.pandareader.common.cache.RequestType.QT, ruleId, url, NdMessageData.class, null, cacheFile, this.activity.requestCallback, true);
	}

	@Override
	public final void onScrollChanged(int scrollY) {
	}

}
