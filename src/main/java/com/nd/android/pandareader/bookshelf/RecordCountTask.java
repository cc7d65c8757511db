/*
 * Fetches a record count in the background from a configured URL and reports it to a Callback. The
 * background step downloads an XML document and accepts it only when resultState/code is "0". It
 * then parses data/Count and builds a UserInfo for the current user when the count is positive.
 * onPostExecute passes that UserInfo to the listener only when both are non-null.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class RecordCountTask extends AsyncTask {
    private Callback listener = null;

    public RecordCountTask(Callback callback) {
        this.listener = callback;
    }

    /**
     * Returns null for a failed download, a non-zero code, or a Count that is missing, unparsable
     * or not positive. For example, Count "5" gives a UserInfo holding 5, while "0" gives null.
     */
    private static UserInfo fetchRecordCount() {
        UserInfo userInfo = null;
        String normalizeUrl = UrlUtils.normalizeUrl(AppConfig.RECORD_COUNT_URL);
        Document fetchDocument = DownloadClient.forMethod(HttpMethod.get).readDocument(normalizeUrl);
        if (fetchDocument != null) {
            Element documentElement = fetchDocument.getDocumentElement();
            // equals is called on the returned text, so this line needs getTextAtPath to return a
            // non-null string.
            if (XmlUtils.getTextAtPath(documentElement, "resultState/code").equals("0")) {
                String textAtPath = XmlUtils.getTextAtPath(documentElement, "data/Count");
                int count = 0;
                if (!TextUtils.isEmpty(textAtPath)) {
                    try {
                        count = Integer.parseInt(textAtPath);
                    } catch (NumberFormatException e) {
                        LogUtils.debug(e);
                    }
                }
                if (count > 0) {
                    userInfo = new UserInfo(ReaderUtils.getUserId(), count);
                }
            }
        }
        return userInfo;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return fetchRecordCount();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast holds because doInBackground returns only a UserInfo or null.
        UserInfo userInfo = (UserInfo) result;
        super.onPostExecute(userInfo);
        if (this.listener != null && userInfo != null) {
            this.listener.onSuccess(userInfo);
        }
    }
}
