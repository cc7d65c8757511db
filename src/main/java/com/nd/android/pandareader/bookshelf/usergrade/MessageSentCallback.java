/*
 * Receives a message page for a given sent entry. The entry is marked with autoId __msg_sended and
 * its newest local copy is removed from entries and from messageHelper. The reversed server list
 * is then appended without the items already held. Errors are ignored, and the error view is
 * hidden and the list redrawn only when entries is not empty.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdMessageData.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class MessageSentCallback implements PullListener {
    private final Entry entry;

    MessageSentCallback(SmsDetailActivity smsDetailActivity, Entry entry) {
        this.activity = smsDetailActivity;
        this.entry = entry;
    }

    @Override
    public final void onError(int requestId, int errorCode, RequestFlag requestFlag) {
    }

    @Override
    public final void onPulled(int requestId, Object data, RequestFlag requestFlag) {
        NdMessageData ndMessageData = (NdMessageData) data;
        if (requestId == 1014 && ndMessageData != null && (ndMessageData instanceof NdMessageData)) {
            LogUtils.debug("$$  " + ndMessageData);
            if (ndMessageData.resultState == 10000 && ndMessageData.entryList != null && !ndMessageData.entryList.isEmpty() && this.activity.entries != null) {
                if (this.entry != null) {
                    this.entry.autoId = "__msg_sended";
                    if (!(this.activity.entries == null || this.activity.entries.isEmpty())) {
                        // The scan runs from the end of entries toward index 0 and stops at the
                        // first entry that equalSendMessage accepts, so at most one is removed.
                        // With three entries it checks index 2, then 1, then 0.
                        int size = this.activity.entries.size() - 1;
                        while (size >= 0) {
                            Entry entry = (Entry) this.activity.entries.get(size);
                            if (!this.entry.equalSendMessage(entry)) {
                                size--;
                            } else {
                                this.activity.entries.remove(size);
                                break;
                            }
                        }
                    }
                    if (this.activity.messageHelper != null) {
                        this.entry.flag = 1;
                        this.activity.messageHelper.deleteMessage(this.entry);
                    }
                }
                Collections.reverse(ndMessageData.entryList);
                // Server items already in entries are dropped unless loaded is set, the same merge
                // as a normal page load.
                if (!this.activity.entries.isEmpty() && !this.activity.loaded) {
                    List arrayList = new ArrayList();
                    Iterator it = ndMessageData.entryList.iterator();
                    while (it.hasNext()) {
                        Entry entry2 = (Entry) it.next();
                        if (entry2 != null && this.activity.entries.contains(entry2)) {
                            arrayList.add(entry2);
                        }
                    }
                    ndMessageData.entryList.removeAll(arrayList);
                }
                this.activity.entries.addAll(ndMessageData.entryList);
                // hasMore is only cleared here, never set, and stays unchanged when entries is
                // empty.
                if (!(this.activity.entries == null || this.activity.entries.isEmpty())) {
                    this.activity.hasMore = false;
                }
            }
        }
        if (!(this.activity.entries == null || this.activity.entries.isEmpty())) {
            if (!(this.activity.refreshGroup == null || !this.activity.refreshGroup.isErrorViewShow())) {
                this.activity.refreshGroup.hideErrorView();
            }
            this.activity.refreshMessages();
        }
        this.activity.hideWaiting();
        // loaded is reset after every reply, whatever its request id or result.
        this.activity.loaded = false;
    }

    final SmsDetailActivity activity;
}
