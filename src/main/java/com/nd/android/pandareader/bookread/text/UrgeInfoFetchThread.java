/*
 * Fetches RequestUrgeInfoNdData for the activity's resource on a worker thread. It builds the
 * request URL from resType and resId, reads the whole response and parses it into
 * activity.urgeInfo. urgeInfoHandler then gets code 0 when resultState is 10000, and code 1 in
 * every other case, including a null stream and any exception.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.RequestUrgeInfoNdData;

import java.io.InputStream;

final class UrgeInfoFetchThread extends Thread
{
    final HastenActivity activity;

    UrgeInfoFetchThread(HastenActivity activity)
    {
        this.activity = activity;
    }

    public final void run() {
        InputStream inputStream = null;
        String requestUrl = UrlUtils.toClientUrl("http://comment.example/Service/Comment.aspx?qt=7002&restype=" + this.activity.resType + "&resid=" + this.activity.resId);
        try
        {
            inputStream = DownloadClient.getClient(HttpMethod.get).openStream(requestUrl);
            if (inputStream != null)
            {

                byte[] bytes = NdDataHelper.readBytes(inputStream);
                // urgeInfo is assigned before the state check, so it holds the parsed response
                // even when code 1 is sent.
                this.activity.urgeInfo = new RequestUrgeInfoNdData(bytes);
                if (((RequestUrgeInfoNdData) activity.urgeInfo).resultState == 10000)
                {
                    this.activity.urgeInfoHandler.sendEmptyMessage(0);
                }else {
                    this.activity.urgeInfoHandler.sendEmptyMessage(1);
                }

                // Returning here keeps the null-stream failure below from also being sent.
                return;
            }
            this.activity.urgeInfoHandler.sendEmptyMessage(1);
        }catch (Exception e)

        {
            // Any exception while opening, reading or parsing is reported as code 1, with no
            // detail passed on.
            this.activity.urgeInfoHandler.sendEmptyMessage(1);
        }
    }
}
