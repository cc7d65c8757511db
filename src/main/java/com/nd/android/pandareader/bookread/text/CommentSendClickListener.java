/*
 * Handles the comment send button. Each click is first logged as an analytics event. The comment
 * is then sent only when a network is available; otherwise a connection-failure toast is shown and
 * nothing is sent.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.Gravity;
import android.view.View;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader_ssj.R;

final class CommentSendClickListener implements View.OnClickListener {

	final CommentActivity activity;

	CommentSendClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AnalyticsHelper.logEvent(activity, AnalyticsHelper.eventCode20014, AnalyticsHelper.textReadCommentDone);
		if (DownloadClient.isNetworkAvailable()) {
			CommentActivity.sendComment(activity);
		} else {
			ToastUtil.show(R.string.common_message_netConnectFail,
					Gravity.CENTER);
		}
	}
}
