/*
 * Handles the reward submit click. A click within five seconds of the last accepted one is
 * ignored. Otherwise the click is logged to analytics, and the reward is sent if a network
 * connection exists; if not, a centered connection-failure toast appears.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.Gravity;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader_ssj.R;

final class SubmitClickListener implements View.OnClickListener {
   final ReWardActivity activity;

   SubmitClickListener(ReWardActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // ignore repeated clicks within five seconds
      if(System.currentTimeMillis() - this.activity.coinAmount >= 5000L) {
         // The accepted click's time is stored in coinAmount before the connection check, so an
         // offline click also starts the five-second wait.
         this.activity.coinAmount = System.currentTimeMillis();
         AnalyticsHelper.logEvent(this.activity, AnalyticsHelper.eventCode20015, AnalyticsHelper.textReadRewardDone);
         if(DownloadClient.isConnected()) {
            ReWardActivity.sendReward(this.activity);
         } else {
            ToastUtil.showToast(R.string.common_message_netConnectFail, Gravity.CENTER);
         }
      }

   }
}
