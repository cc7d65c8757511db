/*
 * On click, submits a ticket unless the last click was within 5 seconds or the network is down.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.Gravity;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader_ssj.R;

final class TicketSubmitClickListener implements View.OnClickListener {
	TicketSubmitClickListener(TicketActivity activity) {
		activity_ = activity;
	}
	
	@Override
	public void onClick(View v) {

		if (System.currentTimeMillis() - activity_.lastRequestTime < 5000) return;
	    // The time is stored before the network check, so offline clicks also start the window: a
	    // click at 10000 ms shows the offline toast, and one at 12000 ms is ignored silently.
	    activity_.lastRequestTime = System.currentTimeMillis();
		if (!DownloadClient.isNetworkAvailable()) {
			ToastUtil.show(R.string.common_message_netConnectFail, Gravity.CENTER);
			return;
		}
	
		TicketActivity.sendTicket(activity_);
	}
	
    final TicketActivity activity_;
}
