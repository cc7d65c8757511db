/*
 * Handles the reply to query rule 3003 for SmsDetailActivity. On a successful reply, each pending
 * entry that passes MetaDetailHelper.checkMsgId gets flag 2 and is added to the message helper.
 * Those entries are then dropped from the activity's list and the adapter is refreshed. The
 * waiting dialog is hidden on every outcome.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdResultData;

import java.util.ArrayList;

/**
 * 查询待发消息回调
 */
final class PendingSmsCallback implements PullListener {

	final SmsDetailActivity activity;

	PendingSmsCallback(SmsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onError(int ruleId, int errorType, RequestFlag requestFlag) {
		ToastUtil.showTip(R.string.network_error);
		this.activity.hideWaiting();
	}

	@Override
	public final void onPulled(int ruleId, Object host, RequestFlag requestFlag) {
		NdResultData result = (NdResultData)host;
		// If any of these checks fails (another rule, a null reply, a state other than 10000 or a
		// false result), all list work is skipped.
		if (ruleId == 3003 && result!= null && result.resultState == 10000 && result.result) {
			this.activity.removeLoadMoreHeader();
			// Matched entries are collected first and removed after the loop. Removing from
			// entries while iterating over it would throw ConcurrentModificationException.
			ArrayList<NdMessageData.Entry> list = new ArrayList<NdMessageData.Entry>();
			if (this.activity.entries != null && !this.activity.entries.isEmpty()) {
				for (NdMessageData.Entry entry : (ArrayList<NdMessageData.Entry>)this.activity.entries) {
					if (entry != null) {
						// With no messageHelper, no entry matches and nothing is removed.
						if (MetaDetailHelper.checkMsgId(entry.sendId, entry.recId) && this.activity.messageHelper != null) {
							entry.flag = 2;
							this.activity.messageHelper.addMessage(entry); //插入
							list.add(entry);
						}
					}
				}
				if (!list.isEmpty()) {
					this.activity.entries.removeAll(list); //移除
				}
			}
			if (this.activity.adapter != null) {
				this.activity.adapter.notifyDataSetChanged();
			}
		}
		//一律都隐藏加载框
		this.activity.hideWaiting();
	}

}
