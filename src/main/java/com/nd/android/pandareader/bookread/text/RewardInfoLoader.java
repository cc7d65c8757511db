/*
 * Background thread that fetches reward info with an HTTP GET and parses the bytes into
 * NdRewardInfoData on the activity's userInfo. It then signals the activity's loadHandler: message
 * 0 when resultState is 10000, and message 1 for any other state, a null stream or any exception.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdRewardInfoData;

import java.io.InputStream;

final class RewardInfoLoader extends Thread {
   final ReWardActivity activity;

   RewardInfoLoader(ReWardActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         InputStream stream = DownloadClient.newRequest(HttpMethod.get).openStream(UrlUtils.buildUrl(AppConfig.rewardInfoUrl));
         if(stream != null) {
            byte[] data = NdDataHelper.readBytes(stream);
            // userInfo is written on this thread before the message is sent, so it already holds
            // the parsed data when message 0 is handled.
            this.activity.userInfo = new NdRewardInfoData(data);
            if(this.activity.userInfo.resultState == 10000) {
               this.activity.loadHandler.sendEmptyMessage(0);
            } else {
               this.activity.loadHandler.sendEmptyMessage(1);
            }
         } else {
            this.activity.loadHandler.sendEmptyMessage(1);
         }
      } catch (Exception e) {
         this.activity.loadHandler.sendEmptyMessage(1);
      }
   }
}
