/*
 * Send-button handler that checks the network first: with a connection it calls
 * ReplyCommentActivity.sendReply, and otherwise it only shows a centered connection-failure toast,
 * so no request starts while offline.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.Gravity;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader_ssj.R;

final class NetCheckClickListener implements View.OnClickListener {

    NetCheckClickListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    final ReplyCommentActivity activity;

    @Override
    public final void onClick(View view) {
        if (DownloadClient.isNetworkAvailable()) {
            ReplyCommentActivity.sendReply(activity);
        } else {
            ToastUtil.show(R.string.common_message_netConnectFail, Gravity.CENTER);
        }
    }

}
