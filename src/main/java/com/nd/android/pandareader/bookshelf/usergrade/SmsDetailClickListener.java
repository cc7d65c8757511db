/*
 * Handles clicks on the message detail screen: back, send, and the control that loads older
 * messages. Sending first stores the new entry locally with autoId __msg_waitting_send and redraws
 * the list. It then posts the message through MetaDetailHelper, and MessageSendCallback settles
 * the entry's state.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdMessageData.Entry;

final class SmsDetailClickListener implements View.OnClickListener {
    SmsDetailClickListener(SmsDetailActivity smsDetailActivity) {
        this.activity = smsDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back:
                ReaderUtils.hideSoftKeyboard(this.activity.editText);
                this.activity.handler.sendEmptyMessageDelayed(1000, 300);
                break;
            case R.id.btn_send:
                this.activity.lastDate = this.activity.editText.getText().toString();
                if (TextUtils.isEmpty(this.activity.lastDate)) {
                    ToastUtil.show(R.string.usergrade_sms_send_empty);
                } else if (this.activity.lastDate.length() > 1000) {
                    ToastUtil.show(R.string.submitOverRange, Integer.valueOf(1000));
                } else {
                    // The box is cleared before the request, so the text remains only in lastDate
                    // and the new entry.
                    this.activity.editText.setText("");
                    Entry entry = SmsDetailActivity.createEntry(this.activity, this.activity.lastDate, this.activity.detailEntry);
                    entry.autoId = "__msg_waitting_send";
                    if (this.activity.messageHelper != null) {
                        entry.flag = 1;
                        this.activity.messageHelper.addMessage(entry);
                    }
                    this.activity.refreshMessages();
                    String sendId = this.activity.detailEntry.sendId;
                    String sendNickName = this.activity.detailEntry.sendNickName;
                    // The reply goes to the other side of the conversation. When the current user
                    // is detailEntry's sender, its recipient is addressed; otherwise, including
                    // when userId is empty, its sender is.
                    if (!(TextUtils.isEmpty(this.activity.userId) || !this.activity.userId.equals(this.activity.detailEntry.sendId))) {
                        sendId = this.activity.detailEntry.recId;
                        sendNickName = this.activity.detailEntry.recNickName;
                    }
                    MetaDetailHelper.sendMeaasge(this.activity.requestClient, sendId, sendNickName, this.activity.lastDate, new MessageSendCallback(this, entry));
                }
                break;
            case 1683:
                // loads the next page of older messages
                if (this.activity.isWaiting()) {
                    ToastUtil.show(R.string.message_hold_on);
                    return;
                }
                // sending makes the reply handler put the page before the current entries, and
                // pendingSelection keeps the position counted from the bottom.
                this.activity.sending = true;
                this.activity.pendingSelection = SmsDetailActivity.getPositionFromBottom(this.activity);
                this.activity.showWaiting(false, 1);
                // pageIndex is incremented before the url is built, so a list on page 1 requests
                // page 2.
                this.activity.requestClient.submitTask(RequestType.QT, 1014, MetaDetailHelper.getUrl(1014, null, this.activity.buildParams(++this.activity.pagination.pageIndex)), NdMessageData.class, null, null, this.activity.requestCallback, true);
                break;
            default:
                break;
        }
    }

    final SmsDetailActivity activity;
}
