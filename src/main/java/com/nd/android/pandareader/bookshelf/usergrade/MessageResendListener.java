/*
 * Resends a message when its list row asks for it. The entry's content goes to its recipient, and
 * the reply is handed to SmsSendCallback with the entry and its holder.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.netprotocol.NdMessageData.Entry;

final class MessageResendListener implements EntryActionListener {
    MessageResendListener(SmsDetailActivity smsDetailActivity) {
        this.activity = smsDetailActivity;
    }

    @Override
    public final void onAction(MessageViewHolder holder, Entry entry) {
        if (holder != null && entry != null && entry.reSendEnable && NdDataLoader.checkRequest(RequestType.QT) == 0) {
            // The send waits until checkRequest for QT returns 0. reSendEnable is cleared before
            // the request, so further taps do nothing until something sets it again.
            entry.reSendEnable = false;
            MetaDetailHelper.sendMeaasge(this.activity.requestClient, entry.recId, entry.recNickName, entry.content, new SmsSendCallback(this, entry, holder));
        }
    }

    final SmsDetailActivity activity;
}
