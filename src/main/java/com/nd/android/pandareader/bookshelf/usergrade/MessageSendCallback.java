/*
 * Handles the reply to a message typed into the send box, whose entry is already stored locally as
 * waiting to send. A reply with request id 2003, result state 10000 and a true result passes the
 * entry to onMessageSent. A false result, or any error, marks the entry as unsent instead.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdMessageData.Entry;
import com.nd.netprotocol.NdResultData;

final class MessageSendCallback implements PullListener {
    private final Entry entry;

    MessageSendCallback(SmsDetailClickListener smsDetailClickListener, Entry entry) {
        this.parent = smsDetailClickListener;
        this.entry = entry;
    }

    @Override
    public final void onError(int requestId, int errorCode, RequestFlag requestFlag) {
        if (this.parent.activity.messageHelper != null) {
            // The clone keeps the stored autoId, so updateSendMessage gets the entry as it was
            // stored and its changed form with autoId null and flag 1. An entry with a null autoId
            // is then deleted locally by the long-press menu.
            Entry clone = this.entry.clone();
            this.entry.autoId = null;
            this.entry.flag = 1;
            this.parent.activity.messageHelper.updateSendMessage(clone, this.entry);
            this.parent.activity.refreshMessages();
        }
    }

    @Override
    public final void onPulled(int requestId, Object data, RequestFlag requestFlag) {
        NdResultData ndResultData = (NdResultData) data;
        if (requestId == 2003 && ndResultData != null) {
            this.parent.activity.result = ndResultData;
            if (this.parent.activity.result.resultState == 10000) {
                if (this.parent.activity.result.result) {
                    this.parent.activity.onMessageSent(this.entry);
                } else if (this.parent.activity.messageHelper != null) {
                    Entry clone = this.entry.clone();
                    this.entry.autoId = null;
                    this.entry.flag = 1;
                    this.parent.activity.messageHelper.updateSendMessage(clone, this.entry);
                    this.parent.activity.refreshMessages();
                }
            }
        }
    }

    final SmsDetailClickListener parent;
}
