/*
 * Background thread that fetches the month-ticket info for the activity's book, parses it, stores
 * it on the activity and reports the outcome through submitHandler. It sends code 0 on success and
 * code 1 for a bad result state, a null stream or any exception.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.RequestMonthTicketInfoNdData;

import java.io.InputStream;

final class TicketInfoLoadThread extends Thread {
    TicketInfoLoadThread(TicketActivity activity) {
        activity_ = activity;
    }

    @Override
	public void run() {
        // The query carries the activity's resType and bookId, and UrlUtils then appends the
        // shared request parameters.
        String url = UrlUtils.appendCommonParams(
            "http://service.example/Service/Comment.aspx?qt=6002&restype=" + activity_.resType + "&resid=" + activity_.bookId);
        try {
            InputStream is = DownloadClient.create(HttpMethod.get).openStream(url);
            if (is != null) {
                byte[] buf = NdDataHelper.readBytes(is);
                
                // ticketInfo is replaced before the result state is checked, so a failed reply
                // still overwrites earlier info. The write happens before any message is sent.
                activity_.ticketInfo = new RequestMonthTicketInfoNdData(buf);
                RequestMonthTicketInfoNdData requestMonthTicketInfo = (RequestMonthTicketInfoNdData)activity_.ticketInfo;
                
                if (requestMonthTicketInfo.resultState == 10000) {
                    activity_.submitHandler.sendEmptyMessage(0);
                }
                else {
                    activity_.submitHandler.sendEmptyMessage(1);
                }
            }
            else {
                activity_.submitHandler.sendEmptyMessage(1);
            }
        }
        catch (Exception e) {
            activity_.submitHandler.sendEmptyMessage(1);
        }
    }

    final TicketActivity activity_;
}
