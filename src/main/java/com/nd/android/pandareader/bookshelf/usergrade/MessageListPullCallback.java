/*
 * Receives the reply to a message page request for SmsDetailActivity and merges it into the
 * activity's entries list. Both paths end a running header refresh and hide the waiting indicator.
 * An error also clears the sending flag and shows a network error toast. On success the page is
 * reversed and de-duplicated, then prepended when sending is set or appended otherwise. After that
 * the paging header and adapter are updated and the list is redrawn.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdMessageData.Entry;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class MessageListPullCallback implements PullListener {
    MessageListPullCallback(SmsDetailActivity smsDetailActivity) {
        this.activity = smsDetailActivity;
    }

    @Override
    public final void onError(int requestId, int errorCode, RequestFlag requestFlag) {
        this.activity.hideWaiting();
        // The header refresh is ended only if one is running, so a pull-down refresh is closed
        // even when the request fails.
        if (!(this.activity.refreshGroup == null || !this.activity.refreshGroup.isHeaderViewRefresh() || this.activity.refreshGroup == null)) {
            this.activity.refreshGroup.doHeaderViewRefreshComplete();
        }
        if (this.activity.sending) {
            this.activity.sending = false;
        }
        ToastUtil.showError(R.string.network_error);
    }

    @Override
    public final void onPulled(int requestId, Object data, RequestFlag requestFlag) {
        NdMessageData ndMessageData = (NdMessageData) data;
        if (!(this.activity.refreshGroup == null || !this.activity.refreshGroup.isHeaderViewRefresh() || this.activity.refreshGroup == null)) {
            this.activity.refreshGroup.doHeaderViewRefreshComplete();
        }
        if (requestId == 1014 && ndMessageData != null) {
            LogUtils.debug("$$  " + ndMessageData);
            if (ndMessageData.resultState == 10000) {
                if (!(ndMessageData.entryList == null || ndMessageData.entryList.isEmpty() || this.activity.entries == null)) {
                    // The server list is reversed before merging, so a page that arrives as [c, b,
                    // a] is merged as [a, b, c].
                    Collections.reverse(ndMessageData.entryList);
                    // Duplicates are dropped only when entries already holds items and loaded is
                    // false. When loaded is true, the list is cleared below, so no check is
                    // needed.
                    if (!this.activity.entries.isEmpty() && !this.activity.loaded) {
                        List arrayList = new ArrayList();
                        Iterator it = ndMessageData.entryList.iterator();
                        while (it.hasNext()) {
                            Entry entry = (Entry) it.next();
                            if (entry != null && this.activity.entries.contains(entry)) {
                                arrayList.add(entry);
                            }
                        }
                        ndMessageData.entryList.removeAll(arrayList);
                    }
                    // sending is set by the older-messages click, so that page goes in at index 0,
                    // ahead of the entries already held. The flag is then reset so the next reply
                    // appends.
                    if (this.activity.sending) {
                        this.activity.entries.addAll(0, ndMessageData.entryList);
                        this.activity.sending = false;
                    } else {
                        if (this.activity.loaded) {
                            this.activity.entries.clear();
                        }
                        this.activity.entries.addAll(ndMessageData.entryList);
                    }
                }
                if (!(ndMessageData.pageInfo == null || this.activity.pagination == null)) {
                    this.activity.pagination.setPageInfo(ndMessageData.pageInfo);
                    // The load-more header stays while pageIndex is below pageNum, so page 2 of 3
                    // adds it and page 3 of 3 removes it.
                    if (ndMessageData.pageInfo.pageIndex < ndMessageData.pageInfo.pageNum) {
                        this.activity.addLoadMoreHeader();
                    } else {
                        this.activity.removeLoadMoreHeader();
                    }
                }
                if (!(this.activity.listView == null || this.activity.listView.getAdapter() != null)) {
                    this.activity.listView.setAdapter(this.activity.adapter);
                }
            }
        }
        this.activity.refreshMessages();
        this.activity.hideWaiting();
        // loaded is reset after every reply, whatever its request id or result state.
        this.activity.loaded = false;
    }

    final SmsDetailActivity activity;
}
