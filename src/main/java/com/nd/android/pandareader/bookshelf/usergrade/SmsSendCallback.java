/*
 * Receives the result of sending one message under rule 2003. Resending is re-enabled in every
 * case. On success it also hides the row's resend button, marks the entry with a sent autoId and
 * reports it to the activity through onMessageSent.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;

import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdResultData;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;

/**
 * 发送消息回调
 */
final class SmsSendCallback implements PullListener {

	final MessageResendListener host;

	private final NdMessageData.Entry entry;
	private final MessageViewHolder holder;

	SmsSendCallback(MessageResendListener host, NdMessageData.Entry entry, MessageViewHolder holder) {
		this.host = host;
		this.entry = entry;
		this.holder = holder;
	}

	@Override
	public final void onError(int ruleId, int errorType, RequestFlag requestFlag) {
		// reSendEnable is restored on error and on every reply, so a failed attempt can be
		// retried.
		this.entry.reSendEnable = true;
	}

	@Override
	public final void onPulled(int ruleId, Object host, RequestFlag requestFlag) {
		NdResultData result = (NdResultData)host;
		this.entry.reSendEnable = true;
		if (ruleId == 2003 && result!= null && result.resultState == 10000 && result.result) {
			if (this.holder.sendButton != null) {
				this.holder.sendButton.setVisibility(View.GONE);
			} //发送成功后，隐藏重发按钮
			// A non-empty autoId makes SmsDetailAdapter hide the resend button when the row is
			// bound again.
			this.entry.autoId = "__msg_sended"; //发送标志
			
			this.host.activity.onMessageSent(this.entry);
		}
	}

}
